/*
 * Holds the unmarshalled UpdateResponse body; its single UpdateResult child is mapped onto a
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
@XmlType(name = "", propOrder = { "updateResult" })
@XmlRootElement(name = "UpdateResponse", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08")
public class UpdateProjectResponse extends SoapBody {

	@XmlElement(name = "UpdateResult", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08", required = false)
	private PVOpenSuiteProjectResult updateResult;

	// Returns null when the response had no UpdateResult element, so check it before reading
	// statuses.
	public PVOpenSuiteProjectResult getUpdateResult() {
		return updateResult;
	}
}
