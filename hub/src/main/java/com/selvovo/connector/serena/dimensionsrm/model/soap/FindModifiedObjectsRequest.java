/*
 * Session-bound FindModifiedObjects request for objects of one class, selected by a modification
 * timestamp, with attrList naming the attributes to return. The reply is
 * FindModifiedObjectsResponse.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FindModifiedObjects", namespace = "urn:rtmService")
public class FindModifiedObjectsRequest extends SdrmSessionRequest {
	@XmlElement(name = "sClassName", required = true, nillable = true)
	private String className;

	/**
	 * Marshalled as xs:dateTime; the element is required but not nillable, so a null value is left
	 * out instead of being sent as nil.
	 */
	@XmlElement(name = "nTimestamp", required = true)
	@XmlSchemaType(name = "dateTime")
	private XMLGregorianCalendar timestamp;

	@XmlElement(name = "aAttrList", nillable = true)
	private StringList attrList;

	/**
	 * Unlike the other find requests, this constructor takes the attribute list first.
	 */
	public FindModifiedObjectsRequest(StringList attrList, String className, XMLGregorianCalendar timestamp) {
		this.attrList = attrList;
		this.className = className;
		this.timestamp = timestamp;
	}

	public FindModifiedObjectsRequest() {
	}
}
