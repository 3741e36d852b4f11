/*
 * Wraps the list of per-attribute status entries that a call result reports as successes or
 * failures; JAXB fills the list when unmarshalling.
 */
package com.selvovo.connector.planview.model.attribute;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfOpenSuiteStatus", propOrder = { "openSuiteStatus" })
public class PlanviewAttributeOpenSuiteStatus {

	@XmlElement(name = "OpenSuiteStatus", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/OpenSuiteStatus/2010/01/01", nillable = true)
	private List<PlanviewAttributeStatus> openSuiteStatus;

	// Creates the list on first use, so callers get an empty, mutable list instead of null when
	// the element was absent.
	public List<PlanviewAttributeStatus> getOpenSuiteStatus() {
		if (openSuiteStatus == null) {
			openSuiteStatus = new ArrayList<>();
		}
		return openSuiteStatus;
	}

}
