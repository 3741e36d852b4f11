/*
 * Holds the unmarshalled CreateResponse body; its single CreateResult child is mapped onto a
 * PVOpenSuiteProjectResult carrying per-project successes, failures and a general error message.
 */
package com.selvovo.connector.planview.model.project;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "createResult" })
@XmlRootElement(name = "CreateResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08")
public class CreateProjectResponse extends SoapBody {

	@XmlElement(name = "CreateResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08", required = false)
	private PVOpenSuiteProjectResult createResult;

	// Returns null when the response had no CreateResult element, so check it before reading
	// statuses.
	public PVOpenSuiteProjectResult getCreateResult() {
		return createResult;
	}
}
