/*
 * Builds the body of a task Update call. The constructor assembles one task from its arguments and
 * wraps it in the list sent as dtos.
 */
package com.selvovo.connector.planview.model.task;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Port of a PV Service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Update", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08")
public class UpdateTaskRequest extends SoapBody {

	@XmlElement(name = "dtos", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08", required = false)
	private PVTaskList tasks;

	/**
	 * parentKey comes last here but sets the task's FatherKey. Any null argument leaves that
	 * element out of the request.
	 */
	public UpdateTaskRequest(String key, String description, String notes, XMLGregorianCalendar start,
			XMLGregorianCalendar finish, String parentKey) {
		PVTask task = new PVTask();
		task.setKey(key);
		task.setFatherKey(parentKey);
		task.setDescription(description);
		task.setNotes(notes);
		task.setScheduleStartDate(start);
		task.setScheduleFinishDate(finish);
		// A new one-task list, so each update touches a single task.
		tasks = new PVTaskList(task);
	}

	/**
	 * No-argument constructor for JAXB.
	 */
	@SuppressWarnings("unused")
	private UpdateTaskRequest() {
	};

}
