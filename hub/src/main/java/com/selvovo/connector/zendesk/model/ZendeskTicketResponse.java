/*
 * Reads a single-ticket reply, which holds the ticket and, when present, a users array.
 */
package com.selvovo.connector.zendesk.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ZendeskTicketResponse {

	@SuppressWarnings("unused")
	private ZendeskTicket ticket;

	@SuppressWarnings("unused")
	private List<ZendeskUser> users;

	@Nullable
	public ZendeskTicket getTicket() {
		return ticket;
	}

	public @NonNull List<ZendeskUser> getUsers() {
		if (users != null) {
			// Returns an immutable copy, or an empty list when the reply had no users.
			return ImmutableList.copyOf(users);
		}
		return ImmutableList.of();
	}

	@Nullable
	public Long getId() {
		// Needs a parsed ticket; with none this throws NullPointerException.
		return ticket.getId();
	}
}
