/*
 * One link between two objects as the service returns it. It gives the primary PUID, the relation
 * name, and the secondary object's class and PUID. SdrmRetrieveArtifactOperation uses the relation
 * name to choose the artifact field the link is added to.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Link", namespace = "urn:rtmService")
public class Link {
	@XmlElement(name = "sPrimaryPUID", required = true, nillable = true)
	private String primaryPUID;
	/**
	 * Compared with schema field identities, so it must match them exactly for a link to be kept.
	 */
	@XmlElement(name = "sRelationName", required = true, nillable = true)
	private String relationName;
	@XmlElement(name = "sSecondaryClassName", required = true, nillable = true)
	private String secondaryClassName;
	@XmlElement(name = "sSecondaryPUID", required = true, nillable = true)
	private String secondaryPUID;

	public String getPrimaryPUID() {
		return primaryPUID;
	}

	public String getSecondaryClassName() {
		return secondaryClassName;
	}

	public String getSecondaryPUID() {
		return secondaryPUID;
	}

	public String getRelationName() {
		return relationName;
	}
}
