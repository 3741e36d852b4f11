/*
 * Builds the body for inserting an item by copying all its attributes and adding a generated "Id"
 * of the form /type/uuid.
 */
package com.selvovo.connector.clarizen.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClarizenUpsertItem {

	private final Map<String, Object> insertEntity = new HashMap<String, Object>();

	public ClarizenUpsertItem(ClarizenItem workItem, String type) {
		insertEntity.put("Id", generateId(type));
		// Copied after the generated id, so an "Id" attribute already on the item overwrites it;
		// the lowercase "id" key is a separate entry.
		insertEntity.putAll(workItem.getAttributes());
	}

	// builds an id of the form /<type>/<uuid without dashes>
	private String generateId(String type) {
		return "/" + type + "/" + UUID.randomUUID().toString().replaceAll("-", "");
	}

}
