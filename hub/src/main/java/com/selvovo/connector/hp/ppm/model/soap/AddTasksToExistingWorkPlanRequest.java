/*
 * Body of an addTasksToExistingWorkPlan SOAP call: it names the target work plan, the tasks to add
 * and the anchors that place them, each written in the project management service namespace.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.Anchors;
import com.selvovo.connector.hp.ppm.model.WorkPlanInput;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root element declares no namespace, unlike its children.
 */
@XmlRootElement(name = "addTasksToExistingWorkPlan")
public class AddTasksToExistingWorkPlanRequest extends SoapBody {
	@XmlElement(name = "workPlanInput", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private WorkPlanInput workPlanInput;
	@XmlElement(name = "tasks", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private HpPpmSoapTask tasks;
	@XmlElement(name = "anchors", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private Anchors anchors;

	/**
	 * JAXB creates instances through this constructor.
	 */
	public AddTasksToExistingWorkPlanRequest() {
	}

	public AddTasksToExistingWorkPlanRequest(WorkPlanInput workPlanInput, HpPpmSoapTask tasks, Anchors anchors) {
		this.workPlanInput = workPlanInput;
		this.tasks = tasks;
		this.anchors = anchors;
	}
}
