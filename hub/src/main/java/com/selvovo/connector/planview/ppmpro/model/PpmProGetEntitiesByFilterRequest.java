/*
 * Request body for getEntitiesByFilter: an entity type, a filter id, and the field ids the reply
 * should include.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getEntitiesByFilter", namespace = "http://services")
public class PpmProGetEntitiesByFilterRequest extends SoapBody {

	@XmlElement
	private String entityTypeId;

	@XmlElement
	private String filter;

	/**
	 * A HashSet, so duplicate field ids are sent once and in no fixed order.
	 */
	@XmlElement
	private final Set<String> fieldsRequest = new HashSet<String>();

	public PpmProGetEntitiesByFilterRequest() {
	}

	/**
	 * The filterId argument is stored in the filter field, and that field name is the element name
	 * sent.
	 */
	public PpmProGetEntitiesByFilterRequest(String entityTypeId, String filterId) {
		this.entityTypeId = entityTypeId;
		this.filter = filterId;
	}

	public void addFieldRequest(String fieldId) {
		fieldsRequest.add(fieldId);
	}
}
