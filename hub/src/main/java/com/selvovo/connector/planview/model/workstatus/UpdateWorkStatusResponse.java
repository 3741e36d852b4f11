/*
 * SOAP body unmarshalled from the work status service's UpdateResponse element. It is the reply to
 * UpdateWorkStatusRequest and gives access to the OpenSuite result of the Update call.
 */
package com.selvovo.connector.planview.model.workstatus;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "updateResult" })
@XmlRootElement(name = "UpdateResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/WorkStatusService/2012/11")
public class UpdateWorkStatusResponse extends SoapBody {

	@XmlElement(name = "UpdateResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/WorkStatusService/2012/11", required = false)
	private PVOpenSuiteWorkStatusResult updateResult;

	public UpdateWorkStatusResponse() {
		// no-arg constructor for JAXB
	}

	// Null when the UpdateResult element is absent, so check it before reading successes, failures
	// or the general error message.
	public PVOpenSuiteWorkStatusResult getUpdateResult() {
		return updateResult;
	}
}
