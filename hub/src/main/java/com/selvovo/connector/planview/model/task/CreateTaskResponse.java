/*
 * Receives the reply to a task Create call. JAXB fills the CreateResult element into the field,
 * which has no setter or constructor of its own.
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
@XmlType(name = "", propOrder = { "createResult" })
@XmlRootElement(name = "CreateResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08")
public class CreateTaskResponse extends SoapBody {

	@XmlElement(name = "CreateResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08", required = false)
	private PVOpenSuiteTaskResult createResult;

	// Returns null when the reply carried no CreateResult element.
	public PVOpenSuiteTaskResult getCreateResult() {
		return createResult;
	}

}
