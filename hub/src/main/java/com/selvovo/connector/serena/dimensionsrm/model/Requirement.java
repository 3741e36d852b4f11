/*
 * A requirement payload and a subtype of SdrmRequest. It has setters for PUID, class name,
 * description, title and the attribute list, but only the attribute list can be read back.
 * SdrmRetrieveArtifactOperation sets just the class name and PUID when asking for an object's
 * links.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmRequest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Requirement", namespace = "urn:rtmService")
public class Requirement extends SdrmRequest {
	/**
	 * Nillable, so a PUID left unset is written as a nil element rather than left out.
	 */
	@XmlElement(name = "sPUID", nillable = true)
	private String spuid;
	@XmlElement(name = "sClassName", nillable = true)
	private String className;
	@XmlElement(name = "sDescription", nillable = true)
	private String description;
	@XmlElement(name = "sTitle", nillable = true)
	private String title;
	/**
	 * The only field with a getter, so callers can add to an attribute list already set.
	 */
	@XmlElement(name = "aAttrList", nillable = true)
	private NameValueList attrList;

	public void setPUID(String puid) {
		spuid = puid;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public NameValueList getAttrList() {
		return attrList;
	}

	public void setAttrList(NameValueList attrList) {
		this.attrList = attrList;
	}
}
