/*
 * Mutable pair of a request field token and its value, bound to XML through its fields. A value
 * can be held as a string, as a date string, or both. Unset values stay null and are left out when
 * the object is marshalled.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * FIELD access binds the fields directly, so the getters and setters are not mapped a second time.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RequestFieldValue {

	@XmlElement
	private String token;

	@XmlElement
	@Nullable
	private String stringValue;

	@XmlElement
	@Nullable
	private String dateValue;

	@Nullable
	public String getToken() {
		return token;
	}


	public void setToken(String token) {
		this.token = token;
	}


	@Nullable
	public String getStringValue() {
		return stringValue;
	}
	

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}


	@Nullable
	public String getDateValue() {
		return dateValue;
	}

	public void setDateValue(String date) {
		this.dateValue = date;
	}

	
	
}
