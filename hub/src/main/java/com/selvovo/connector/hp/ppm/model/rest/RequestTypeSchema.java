/*
 * Unmarshals a request type's schema, reading each field element under the fields wrapper into a
 * RequestField.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "requestTypes", namespace = "http://www.hp.com/ppm/dm/")
public class RequestTypeSchema {

	@XmlElementWrapper(name = "fields")
	@XmlElement
	private List<RequestField> field;

	public RequestTypeSchema() {
	}

	/**
	 * Unlike the other list getters here, this one has no null guard and returns whatever was
	 * parsed, possibly null.
	 */
	public List<RequestField> getFields() {
		return field;
	}

}
