package com.selvovo.connector.planview.ppmpro.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

/**
 * An entity result whose fields arrive as id/value pairs in methodValues.
 */
public class PpmProEntityObject {

	@XmlElement(namespace = "http://objects.services/xsd")
	private String entityId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private List<PpmProValuePair> methodValues;

	/**
	 * @return the methodValues
	 */
	public List<PpmProValuePair> getMethodValues() {
		// Returns a read-only view, so later changes to the backing list still show through.
		return methodValues == null ? Collections.<PpmProValuePair> emptyList() : Collections
				.unmodifiableList(methodValues);
	}

	/**
	 * Get the value for the passed element id.
	 * 
	 * @param id
	 *            The field id to look for.
	 * @return The value returned for the field definition of the passed id, or null if there is none.
	 */
	public String getElementValueById(String id) {
		// Builds the lookup map on first use. A missing id gives null.
		return getFieldValueMap(getMethodValues()).get(id);
	}

	/**
	 * @return the entityId
	 */
	public String getEntityId() {
		return entityId;
	}

	/**
	 * Map which contains the id and value for each field
	 */
	private final Map<String, String> fieldValueMap = new HashMap<String, String>();

	/**
	 * Fill the field Value Map and return it
	 * 
	 * @param fieldValuePairs
	 * @return Map of the fields values
	 */
	private Map<String, String> getFieldValueMap(List<PpmProValuePair> fieldValuePairs) {
		// Refilled only while empty. A null methodValues arrives here as an empty list, and an empty list
		// leaves the map empty so it is rebuilt on every call.
		if (fieldValueMap.isEmpty()) {
			for (PpmProValuePair ppmProValuePair : fieldValuePairs) {
				fieldValueMap.put(ppmProValuePair.getId(), ppmProValuePair.getElementValue());
			}
		}
		return fieldValueMap;
	}
}
