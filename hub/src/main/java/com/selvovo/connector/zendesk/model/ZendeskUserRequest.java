/*
 * Builds the JSON body for user writes, serialising the given attribute map under the "user" key.
 */
package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ZendeskUserRequest {

	@SerializedName("user")
	private final Map<String, Object> attributes;

	public ZendeskUserRequest(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
}
