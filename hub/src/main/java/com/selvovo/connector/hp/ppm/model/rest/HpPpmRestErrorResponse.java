/*
 * Maps an error document in the core namespace to a message, a code and a detail.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Issued when a REST (xml) call returns an error condition
 * 
 */
@XmlRootElement(name = "error", namespace = "http://www.hp.com/ppm/core/")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmRestErrorResponse {

	@XmlElement(name = "message")
	private String message;

	@XmlElement(name = "code")
	private String code;

	@XmlElement(name = "detail")
	private String detail;

	public String getMessage() {
		return message;
	}

	public String getCode() {
		// Code and detail fall back to an empty string when absent, so callers can join them
		// without null checks; getMessage can still return null.
		return code != null ? code : "";
	}

	public String getDetail() {
		return detail != null ? detail : "";
	}

}
