/*
 * Wraps the repeated OpenSuiteStatus elements of a Failures block as a list of
 * PVTimeReportedStatus entries.
 */
package com.selvovo.connector.planview.model.timereported;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfOpenSuiteStatus", propOrder = { "openSuiteStatus" })
public class PVOpenSuiteTimeReportedStatuses {
	@XmlElement(name = "OpenSuiteStatus", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01", nillable = true)
	private List<PVTimeReportedStatus> openSuiteStatus;

	// Creates an empty list on the first call when unmarshalling found no entries, so callers
	// never get null and can iterate over it or add to it directly.
	public List<PVTimeReportedStatus> getOpenSuiteStatus() {
		if (openSuiteStatus == null) {
			openSuiteStatus = new ArrayList<PVTimeReportedStatus>();
		}
		return openSuiteStatus;
	}

}
