/*
 * Adds the task payload, the Dto element, to the status fields inherited from the base status
 * type.
 */
package com.selvovo.connector.planview.model.task;

import com.selvovo.connector.planview.model.PlanviewOpenSuiteStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV DTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaskStatus2", propOrder = { "task"

})
public class PVTaskStatus extends PlanviewOpenSuiteStatus {

	@XmlElement(name = "Dto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/TaskStatus/2012/08", required = false)
	private PVTask task;

	// Returns the unmarshalled task, or null when the status carried no Dto.
	public PVTask getTask() {
		return task;
	}

}
