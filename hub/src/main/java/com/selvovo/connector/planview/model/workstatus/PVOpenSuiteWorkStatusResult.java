/*
 * JAXB-bound result of an OpenSuite work status update, read from the UpdateResult element of an
 * update response. Successes and failures each hold a list of per-entry statuses, and a general
 * error message can appear beside them. All three elements are optional, so each getter returns
 * null when its element is absent.
 */
package com.selvovo.connector.planview.model.workstatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Result of a Planview OpenSuite work status update. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpenSuiteResult", propOrder = { "failures", "generalErrorMessage", "successes" })
public class PVOpenSuiteWorkStatusResult {

	@XmlElement(name = "Successes", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVOpenSuiteWorkStatusStatuses successes;

	@XmlElement(name = "Failures", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVOpenSuiteWorkStatusStatuses failures;

	// Declared last but written second, because propOrder puts failures, then this message, then
	// successes.
	@XmlElement(name = "GeneralErrorMessage", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private String generalErrorMessage;

	public PVOpenSuiteWorkStatusResult() {
		// no-arg constructor for JAXB
	}

	public PVOpenSuiteWorkStatusStatuses getSuccesses() {
		return successes;
	}

	public PVOpenSuiteWorkStatusStatuses getFailures() {
		return failures;
	}

	public String getGeneralErrorMessage() {
		return generalErrorMessage;
	}

}
