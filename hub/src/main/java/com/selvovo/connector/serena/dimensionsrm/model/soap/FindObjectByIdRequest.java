/*
 * Finds objects by example. It marshals under the same FindObjects root element as
 * FindObjectsRequest and adds an anExample element built from the given id.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.RequirementIdentifier;
import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FindObjects", namespace = "urn:rtmService")
public class FindObjectByIdRequest extends SdrmSessionRequest {

	@XmlElement(name = "sClassName", required = true, nillable = true)
	private String className;

	@XmlElement(name = "aAttrList", nillable = true)
	private StringList attrList;

	@XmlElement(name = "anExample", nillable = true)
	private RequirementIdentifier example;

	public FindObjectByIdRequest(String className, StringList attrList, String id) {
		this.className = className;
		this.attrList = attrList;
		// Builds the example from the id, with an empty string as the second RequirementIdentifier
		// argument.
		this.example = new RequirementIdentifier(id, "");
	}

	public FindObjectByIdRequest() {
	}
}
