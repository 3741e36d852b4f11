/*
 * Request body for getEntityFields, asking for the field definitions of one entity type in a given
 * mode.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getEntityFields", namespace = "http://services")
public class PpmProGetEntityFieldsRequest extends SoapBody {

	@XmlElement
	private String entityTypeId;

	@XmlElement
	private String mode;

	public PpmProGetEntityFieldsRequest() {
	}

	/**
	 * Both values are stored as given; none is checked here.
	 */
	public PpmProGetEntityFieldsRequest(String entityTypeId, String mode) {
		this.entityTypeId = entityTypeId;
		this.mode = mode;
	}
}
