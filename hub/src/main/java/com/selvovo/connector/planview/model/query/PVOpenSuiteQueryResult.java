/*
 * Models the result of a query call: a status list of successes, one of failures, and a general
 * error message. JAXB binds these straight to the fields. The getters return them as stored, so
 * any of them may be null when its element was absent.
 */
package com.selvovo.connector.planview.model.query;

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
public class PVOpenSuiteQueryResult {

	@XmlElement(name = "Failures", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVQueryOpenSuiteStatus failures;
	@XmlElement(name = "GeneralErrorMessage", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private String generalErrorMessage;
	@XmlElement(name = "Successes", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVQueryOpenSuiteStatus successes;

	// The parameter order here (successes, failures, message) differs from the XML element order
	// that propOrder sets.
	public PVOpenSuiteQueryResult(PVQueryOpenSuiteStatus successes, PVQueryOpenSuiteStatus failures,
			String generalErrorMessage) {
		this.successes = successes;
		this.failures = failures;
		this.generalErrorMessage = generalErrorMessage;
	}

	public PVQueryOpenSuiteStatus getSuccesses() {
		return successes;
	}

	public PVQueryOpenSuiteStatus getFailures() {
		return failures;
	}

	public String getGeneralErrorMessage() {
		return generalErrorMessage;
	}

	// JAXB uses this no-argument constructor to create instances when unmarshalling.
	@SuppressWarnings("unused")
	PVOpenSuiteQueryResult() {
	}

}
