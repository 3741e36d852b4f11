/*
 * Adds a query payload, the Dto element, to the status fields inherited from the base status type.
 */
package com.selvovo.connector.planview.model.query;

import com.selvovo.connector.planview.model.PlanviewOpenSuiteStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV DTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryStatus", propOrder = { "dto"

})
public class PVQueryStatus extends PlanviewOpenSuiteStatus {

	@XmlElement(name = "Dto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/QueryStatus/2012/12", required = false)
	private PVQuery dto;

	public PVQueryStatus(PVQuery dto) {
		super();
		this.dto = dto;
	}

	// Returns the content of the Dto element, or null when the reply had no Dto.
	public PVQuery getQuery() {
		return dto;
	}

	// No-argument constructor for JAXB.
	@SuppressWarnings("unused")
	PVQueryStatus() {
	};

}
