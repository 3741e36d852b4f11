/*
 * Extends the inherited status with the attribute DTO that a call result reports back for one
 * success or failure entry.
 */
package com.selvovo.connector.planview.model.attribute;

import com.selvovo.connector.planview.model.PlanviewOpenSuiteStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeStatus2", propOrder = { "dto" })
public class PlanviewAttributeStatus extends PlanviewOpenSuiteStatus {

	@XmlElement(name = "Dto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/AttributeStatus2/2012/12", required = false)
	private PlanviewAttribute dto;

	// Returns null when the entry carried no Dto element.
	public PlanviewAttribute getDto() {
		return dto;
	}

}
