/*
 * Models the outcome of a project create or update call. propOrder fixes the element order as
 * failures, general error message, successes. Each status group is unmarshalled into a
 * PVOpenSuiteProjectStatuses. Callers reach individual project entries through getSuccesses or
 * getFailures, followed by getOpenSuiteStatus.
 */
package com.selvovo.connector.planview.model.project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpenSuiteResult", propOrder = { "failures", "generalErrorMessage", "successes" })
public class PVOpenSuiteProjectResult {

	@XmlElement(name = "Failures", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVOpenSuiteProjectStatuses failures;
	@XmlElement(name = "GeneralErrorMessage", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private String generalErrorMessage;
	@XmlElement(name = "Successes", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVOpenSuiteProjectStatuses successes;

	// These getters return null when the matching element was absent; only the inner status list
	// is created on demand.
	public PVOpenSuiteProjectStatuses getSuccesses() {
		return successes;
	}

	public PVOpenSuiteProjectStatuses getFailures() {
		return failures;
	}

	public String getGeneralErrorMessage() {
		return generalErrorMessage;
	}

}
