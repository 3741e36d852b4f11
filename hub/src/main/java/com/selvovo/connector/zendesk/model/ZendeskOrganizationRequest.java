/*
 * Wraps changed organization attributes so Gson writes them as one JSON object under the
 * "organization" key; the map is stored as given.
 */
package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** Include changes to an organization being updated */
public class ZendeskOrganizationRequest {
	@SerializedName("organization")
	private final Map<String, Object> attributes;

	public ZendeskOrganizationRequest(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
}
