/*
 * Body of a readTasks SOAP call that lists the task ids to fetch.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "readTasks")
public class ReadTasksRequest extends SoapBody {
	/**
	 * Each id is written as its own repeated taskId element.
	 */
	@XmlElement(name = "taskId", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private List<Long> taskIds;

	public ReadTasksRequest() {
	}

	public ReadTasksRequest(List<Long> taskIds) {
		this.taskIds = taskIds;
	}
}
