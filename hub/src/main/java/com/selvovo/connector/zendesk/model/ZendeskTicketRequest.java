/*
 * Builds the JSON body for ticket writes, serialising the attribute map under the "ticket" key.
 */
package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ZendeskTicketRequest {

	@SerializedName("ticket")
	private final Map<String, Object> attributes;

	public ZendeskTicketRequest(Map<String, Object> attributes) {
		// The caller's map is held by reference, so setComment writes into that same map.
		this.attributes = attributes;
	}

	public void setComment(Map<String, Object> comment) {
		attributes.put("comment", comment);
	}

	public static ZendeskTicketRequest requestFromComment(Map<String, Object> comment) {
		// A fresh map means the ticket object carries only the "comment" entry.
		ZendeskTicketRequest request = new ZendeskTicketRequest(new HashMap<String, Object>());
		request.setComment(comment);
		return request;
	}
}
