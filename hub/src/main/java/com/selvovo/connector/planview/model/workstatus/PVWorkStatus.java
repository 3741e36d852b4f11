/*
 * DTO pairing the key of the entity being updated with the key of the work status to assign; it
 * also appears as the Dto inside each per-entry status. It has setters only, and JAXB reads the
 * fields directly when marshalling.
 */
package com.selvovo.connector.planview.model.workstatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A work status entry, pairing an entity key with a work status key.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkStatusDto2", propOrder = { "key", "workStatusKey" })
@XmlRootElement(name = "WorkStatusDto2", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/WorkStatusDto/2012/11")
public class PVWorkStatus {

	// Left null when unset; with required false, JAXB then omits the Key element rather than
	// writing it empty.
	@XmlElement(name = "Key", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/WorkStatusDto/2012/11", required = false)
	private String key;

	@XmlElement(name = "WorkStatusKey", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/WorkStatusDto/2012/11", required = false)
	private String workStatusKey;

	public PVWorkStatus() {
		// no-arg constructor for JAXB
	}

	public void setKey(final String value) {
		this.key = value;
	}

	// Expects a complete key string; UpdateWorkStatusRequest builds it from a fixed prefix and an
	// id.
	public void setWorkStatusKey(final String value) {
		this.workStatusKey = value;
	}

}
