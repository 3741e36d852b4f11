/*
 * Reads one page of ticket search results. The paging data comes from the parent class.
 */
package com.selvovo.connector.zendesk.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ZendeskTicketSearchResult extends ZendeskPaginatedResponse {

	@SuppressWarnings("unused")
	private List<ZendeskTicket> tickets;

	public @NonNull List<ZendeskTicket> getTickets() {
		// An immutable copy, or an empty list when the page had no tickets key.
		if (tickets != null) {
			return ImmutableList.copyOf(tickets);
		}
		return ImmutableList.of();
	}
}
