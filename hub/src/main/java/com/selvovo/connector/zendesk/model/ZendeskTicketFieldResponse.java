/*
 * Reads the reply of the ticket-field endpoints, which carries either a ticket_fields array or a
 * single ticket_field object. getFields gives both forms one list shape.
 */
package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ZendeskTicketFieldResponse extends ZendeskPaginatedResponse {

	@SerializedName("ticket_fields")
	private List<ZendeskTicketField> ticketFields;

	@SerializedName("ticket_field")
	private ZendeskTicketField ticketField;

	@NonNull
	public List<ZendeskTicketField> getFields() {
		// The parsed array is returned as is; otherwise a new mutable list holds the single field,
		// or nothing when neither key was present.
		if (ticketFields != null) {
			return ticketFields;
		}
		List<ZendeskTicketField> list = new ArrayList<>();
		if (ticketField != null) {
			list.add(ticketField);
		}
		return list;
	}
}
