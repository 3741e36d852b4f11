/*
 * Reads the AddTasksToExistingWorkPlanResponse SOAP body and exposes the created task held in its
 * return element.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.CreatedTask;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AddTasksToExistingWorkPlanResponse", namespace = "http://mercury.com/ppm/pm/service/1.0")
public class AddTasksToExistingWorkPlanResponse extends SoapBody {
	@XmlElement(name = "return", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private CreatedTask createdTask;

	/**
	 * Null when the response carries no return element.
	 */
	public CreatedTask getCreatedTask() {
		return createdTask;
	}
}
