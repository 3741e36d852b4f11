/*
 * Request body for findEntity. It holds an entity type, search criteria as id/value pairs, the set
 * of field ids to return, and an optional sort field. Callers create it with the type, then fill
 * it through the add methods before it is marshalled.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "findEntity", namespace = "http://services")
public class PpmProFindEntityRequest extends SoapBody {

	@XmlElement
	private String entityTypeId;

	/**
	 * Final and initialised at declaration, so addValuePair never meets null. Each pair becomes a
	 * repeated searchValuePairs element.
	 */
	@XmlElement
	private final List<PpmProValuePair> searchValuePairs = new ArrayList<PpmProValuePair>();

	/**
	 * A HashSet, so a field id requested twice is sent only once, and the order of the elements is
	 * not fixed.
	 */
	@XmlElement
	private final Set<String> fieldsRequest = new HashSet<String>();

	@XmlElement
	private String sortMethodId;

	public PpmProFindEntityRequest() {
	}

	public PpmProFindEntityRequest(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public void addValuePair(String id, String elementValue) {
		searchValuePairs.add(new PpmProValuePair(id, elementValue));
	}

	public void addFieldRequest(String fieldId) {
		fieldsRequest.add(fieldId);
	}

	/**
	 * Attribute that is used for sorting the result set
	 * 
	 * @param fieldId
	 */
	public void addSortMethodID(String fieldId) {
		// Despite the add prefix, this replaces any earlier sort field, so only the last call
		// takes effect.
		sortMethodId = fieldId;
	}
}
