/*
 * Models the result block of a read or set call: JAXB fills successes, failures and a general
 * error message, and the two response classes return it unchanged.
 */
package com.selvovo.connector.planview.model.attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpenSuiteResult", propOrder = { "failures", "generalErrorMessage", "successes" })
public class PlanviewOpenSuiteAttributeResult {

	// Null when the Failures element was absent; when present, its getOpenSuiteStatus never
	// returns null.
	@XmlElement(name = "Failures", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PlanviewAttributeOpenSuiteStatus failures;

	// Null when the response has no GeneralErrorMessage element.
	@XmlElement(name = "GeneralErrorMessage", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private String generalErrorMessage;

	@XmlElement(name = "Successes", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PlanviewAttributeOpenSuiteStatus successes;

	// Like the other getters, this returns the field as unmarshalled, so callers must null-check
	// it.
	public PlanviewAttributeOpenSuiteStatus getSuccesses() {
		return successes;
	}

	public PlanviewAttributeOpenSuiteStatus getFailures() {
		return failures;
	}

	public String getGeneralErrorMessage() {
		return generalErrorMessage;
	}
}
