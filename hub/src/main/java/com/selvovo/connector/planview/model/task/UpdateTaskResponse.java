/*
 * Receives the reply to a task Update call, with JAXB filling the UpdateResult element straight
 * into the field.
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
@XmlType(name = "", propOrder = { "updateResult" })
@XmlRootElement(name = "UpdateResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08")
public class UpdateTaskResponse extends SoapBody {

	@XmlElement(name = "UpdateResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08", required = false)
	private PVOpenSuiteTaskResult updateResult;

	// Returns null when the reply had no UpdateResult. Otherwise its successes and failures hold
	// per-task statuses.
	public PVOpenSuiteTaskResult getUpdateResult() {
		return updateResult;
	}
}
