/*
 * Body of an updateTaskStatus SOAP request that carries a task id and the new status, with
 * summary-task handling fixed by a constant.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "updateTaskStatus")
public class UpdateTaskStatusRequest extends SoapBody {
	@XmlElement(name = "taskId", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private Long taskId;

	@XmlElement(name = "newStatus", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private String newStatus;

	// never ignore summary tasks
	@XmlElement(name = "ignoreSummaryTask", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private static final boolean IGNORE_SUMMARY_TASK = false;

	public UpdateTaskStatusRequest() {

	}

	/**
	 * Both values are stored unchecked, so nulls are passed through as given.
	 */
	public UpdateTaskStatusRequest(Long taskId, String newStatus) {
		this.taskId = taskId;
		this.newStatus = newStatus;
	}
}
