/*
 * Request body for getListValues, asking for the options of a list field identified by field type
 * and subtype.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getListValues", namespace = "http://services")
public class PpmProGetListValuesRequest extends SoapBody {

	@XmlElement
	private String fieldTypeId;

	@XmlElement
	private String fieldSubTypeId;

	public PpmProGetListValuesRequest() {
	}

	/**
	 * Type comes first, then subtype; both are stored exactly as given.
	 */
	public PpmProGetListValuesRequest(String fieldTypeId, String fieldSubTypeId) {
		this.fieldTypeId = fieldTypeId;
		this.fieldSubTypeId = fieldSubTypeId;
	}
}
