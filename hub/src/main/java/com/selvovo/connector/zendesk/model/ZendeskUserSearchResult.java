/*
 * Reads one page of user search results, which is expected to always contain a users array.
 */
package com.selvovo.connector.zendesk.model;

import com.google.common.base.Preconditions;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ZendeskUserSearchResult extends ZendeskPaginatedResponse {

	@SuppressWarnings("unused")
	private List<ZendeskUser> users;

	public @NonNull List<ZendeskUser> getUsers() {
		// Throws NullPointerException when the reply had no users key, rather than returning an
		// empty list.
		return Preconditions.checkNotNull(users);
	}
}
