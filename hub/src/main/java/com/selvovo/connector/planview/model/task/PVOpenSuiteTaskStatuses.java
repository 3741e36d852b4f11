/*
 * Holds the per-task statuses that a task result reports as successes or failures.
 */
package com.selvovo.connector.planview.model.task;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV DTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfOpenSuiteStatus", propOrder = { "openSuiteStatus" })
public class PVOpenSuiteTaskStatuses {

	@XmlElement(name = "OpenSuiteStatus", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01", nillable=true)
	private List<PVTaskStatus> openSuiteStatus;

	// Replaces a null list with a stored empty one, so callers can iterate without a null check
	// and any additions stay in this object.
	public List<PVTaskStatus> getOpenSuiteStatus() {
		if (openSuiteStatus == null) {
			openSuiteStatus = new ArrayList<PVTaskStatus>();
		}
		return this.openSuiteStatus;
	}

}
