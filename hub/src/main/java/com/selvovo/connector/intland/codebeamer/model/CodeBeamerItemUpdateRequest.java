/*
 * Carries an update to one tracker item: its uri plus a map marked DynamicAttributes that holds
 * the other changed attributes. setAttribute writes into the map given at construction, so that
 * map must be mutable and non-null.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Map;

public class CodeBeamerItemUpdateRequest {

	@SerializedName("uri")
	private String uri;

	/**
	 * All the rest of the Attributes
	 */
	@DynamicAttributes
	private Map<String, Object> dynamicAttributes;

	public CodeBeamerItemUpdateRequest() {

	}

	public CodeBeamerItemUpdateRequest(String uri, Map<String, Object> dynamicAttributes) {
		this.uri = uri;
		this.dynamicAttributes = dynamicAttributes;
	}

	/**
	 * Adding an attribute that already exists replaces its value, as Map.put does.
	 */
	public void setAttribute(String attribute, Object value) {
		dynamicAttributes.put(attribute, value);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("dynamicAttributes", dynamicAttributes)
				.toString();
	}

}
