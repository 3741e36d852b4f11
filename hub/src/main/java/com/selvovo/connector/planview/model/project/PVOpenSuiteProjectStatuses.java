/*
 * Collects the repeated OpenSuiteStatus elements of one result group into a list of
 * PVProjectStatus entries, filled by JAXB through the field.
 */
package com.selvovo.connector.planview.model.project;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class PVOpenSuiteProjectStatuses {

	@XmlElement(name = "OpenSuiteStatus", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01", nillable = true)
	private List<PVProjectStatus> openSuiteStatus;

	public List<PVProjectStatus> getOpenSuiteStatus() {
		// Creates and keeps an empty list when no status element arrived, so callers can iterate
		// without a null check and additions persist.
		if (openSuiteStatus == null) {
			openSuiteStatus = new ArrayList<PVProjectStatus>();
		}
		return this.openSuiteStatus;
	}

}
