/*
 * Wrapper for the repeated OpenSuiteStatus elements inside a Successes or Failures element; JAXB
 * fills the list through field access.
 */
package com.selvovo.connector.planview.model.workstatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of work status statuses within an OpenSuite result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfOpenSuiteStatus", propOrder = { "openSuiteStatus" })
public class PVOpenSuiteWorkStatusStatuses {

	// Starts as an empty list, so a wrapper with no entries yields an empty list; because the
	// element is nillable, a nil entry appears in the list as null.
	@XmlElement(name = "OpenSuiteStatus", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01", nillable = true)
	private List<PVWorkStatusStatus> openSuiteStatus = new ArrayList<PVWorkStatusStatus>();

	public PVOpenSuiteWorkStatusStatuses() {
		// no-arg constructor for JAXB
	}

	public List<PVWorkStatusStatus> getOpenSuiteStatus() {
		return openSuiteStatus;
	}

}
