/*
 * Holds the list of per-item query statuses that a query result reports as successes or failures.
 */
package com.selvovo.connector.planview.model.query;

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
public class PVQueryOpenSuiteStatus {

	@XmlElement(name = "OpenSuiteStatus", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01", nillable=true)
	private List<PVQueryStatus> openSuiteStatus;

	// Creates and stores an empty list when none was unmarshalled, so callers never get null and
	// changes to the returned list stay in this object.
	public List<PVQueryStatus> getOpenSuiteStatus() {
		if (openSuiteStatus == null) {
			openSuiteStatus = new ArrayList<PVQueryStatus>();
		}
		return this.openSuiteStatus;
	}

}
