/*
 * Carries the outcome of a time-reported Delete or Upsert call: per-record failures and a general
 * error message, both in the OpenSuiteResult namespace.
 */
package com.selvovo.connector.planview.model.timereported;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * It has no root element annotation, so it is read as nested content such as DeleteResult or
 * UpsertResult.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpenSuiteResult", propOrder = { "failures", "generalErrorMessage" })
public class PVOpenSuiteTimeReportedResult {
	@XmlElement(name = "Failures", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private PVOpenSuiteTimeReportedStatuses failures;

	@XmlElement(name = "GeneralErrorMessage", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteResult/2010/01/01", required = false)
	private String generalErrorMessage;

	public PVOpenSuiteTimeReportedStatuses getFailures() {
		return failures;
	}

	// Null when no GeneralErrorMessage element was present.
	public String getGeneralErrorMessage() {
		return generalErrorMessage;
	}

}
