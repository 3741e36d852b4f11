/*
 * Builds the body of a task Create call, which sends its tasks list inside the dtos element.
 */
package com.selvovo.connector.planview.model.task;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV Service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Create", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08")
public class CreateTaskRequest extends SoapBody {

	@XmlElement(name = "dtos", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08", required = false)
	private PVTaskList tasks;

	/**
	 * Wraps the one task in a new list and replaces any earlier one, so each request creates a
	 * single task. Until this is called, dtos is left out.
	 */
	public void setTask(PVTask task) {
		this.tasks = new PVTaskList(task);
	}

}
