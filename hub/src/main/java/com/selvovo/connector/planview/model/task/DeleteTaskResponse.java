/*
 * Receives the reply to a task Delete call, with JAXB filling the DeleteResult element straight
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
@XmlType(name = "", propOrder = { "deleteResult" })
@XmlRootElement(name = "DeleteResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08")
public class DeleteTaskResponse extends SoapBody {

	// Uses the same result type as the create and update replies, so one routine can read all
	// three.
	@XmlElement(name = "DeleteResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08", required = false)
	private PVOpenSuiteTaskResult deleteResult;

	// Returns null when the reply had no DeleteResult element.
	public PVOpenSuiteTaskResult getDeleteResult() {
		return deleteResult;
	}
}
