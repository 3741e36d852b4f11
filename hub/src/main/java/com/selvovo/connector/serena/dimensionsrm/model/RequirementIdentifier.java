/*
 * Names a requirement by PUID and class name for a request. Fields are set only by the constructor
 * and have no getters, so the type only carries data out.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies a requirement by its PUID and class name
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequirementIdentifier", namespace = "urn:rtmService")
public class RequirementIdentifier {
	@XmlElement(name = "sPUID", nillable = true)
	private String puid;
	/**
	 * Marked required, unlike the PUID; SdrmRetrieveArtifactOperation passes the class attribute's
	 * label here.
	 */
	@XmlElement(name = "sClassName", required = true, nillable = true)
	private String className;

	public RequirementIdentifier(String puid, String className) {
		this.puid = puid;
		this.className = className;
	}

	public RequirementIdentifier() {
	}

}
