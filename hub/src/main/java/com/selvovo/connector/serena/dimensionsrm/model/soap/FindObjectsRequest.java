/*
 * Session-bound FindObjects request for objects of one class, with attrList naming the attributes
 * to return, answered by FindObjectsResponse. It shares its root element with
 * FindObjectByIdRequest, which only adds an example object.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FindObjects", namespace = "urn:rtmService")
public class FindObjectsRequest extends SdrmSessionRequest {

	@XmlElement(name = "sClassName", required = true, nillable = true)
	private String className;

	@XmlElement(name = "aAttrList", nillable = true)
	private StringList attrList;

	public FindObjectsRequest(String className, StringList attrList) {
		this.className = className;
		this.attrList = attrList;
	}

	public FindObjectsRequest() {
	}
}
