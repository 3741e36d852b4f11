/*
 * Request body for insertEntity. It carries an entity type id plus the field values to set, which
 * are collected one pair at a time through addValuePair before JAXB marshals the request.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "insertEntity", namespace = "http://services")
public class PpmProInsertEntityRequest extends SoapBody {

	@XmlElement private String entityTypeId;

	/**
	 * Final and never null. It starts empty, so a request with no pairs sends no valuePairs
	 * elements.
	 */
	@XmlElement private final List<PpmProValuePair> valuePairs = new ArrayList<>();

	public PpmProInsertEntityRequest() {
		super();
	}

	public PpmProInsertEntityRequest(String entityTypeId) {
		super();
		this.entityTypeId = entityTypeId ;
	}

	public void addValuePair(String id, String elementValue) {
		valuePairs.add(new PpmProValuePair(id, elementValue));
	}
}
