/*
 * Models the result of a task Create, Update or Delete call: status lists of successes and
 * failures, plus a general error message. There are no setters, so JAXB fills the fields through
 * the implicit no-argument constructor. The getters return the fields as stored.
 */
package com.selvovo.connector.planview.model.task;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV DTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpenSuiteResult", propOrder = { "failures",

"generalErrorMessage", "successes"

})
public class PVOpenSuiteTaskResult {

	@XmlElement(name = "Failures", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVOpenSuiteTaskStatuses failures;
	@XmlElement(name = "GeneralErrorMessage", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private String generalErrorMessage;
	@XmlElement(name = "Successes", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVOpenSuiteTaskStatuses successes;

	// Unlike the status list inside, these getters have no lazy default: each returns null when
	// its element was absent.
	public PVOpenSuiteTaskStatuses getSuccesses() {
		return successes;
	}

	public PVOpenSuiteTaskStatuses getFailures() {
		return failures;
	}

	public String getGeneralErrorMessage() {
		return generalErrorMessage;
	}
}
