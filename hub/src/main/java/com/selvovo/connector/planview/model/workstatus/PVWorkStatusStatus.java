/*
 * Per-entry status inside an OpenSuite result, extending the shared OpenSuite status type with a
 * Dto element holding the work status entry it reports on.
 */
package com.selvovo.connector.planview.model.workstatus;

import com.selvovo.connector.planview.model.PlanviewOpenSuiteStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * OpenSuite status of a single work status entry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkStatusStatus2", propOrder = { "workStatus" })
public class PVWorkStatusStatus extends PlanviewOpenSuiteStatus {

	@XmlElement(name = "Dto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/WorkStatusStatus/2012/11", required = false)
	private PVWorkStatus workStatus;

	public PVWorkStatusStatus() {
		// no-arg constructor for JAXB
	}

	// Null when the response omits the Dto element.
	public PVWorkStatus getWorkStatus() {
		return workStatus;
	}

}
