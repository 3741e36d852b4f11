/*
 * Reads user replies that carry either a users array or a single user object. getUsers gives both
 * forms one list shape.
 */
package com.selvovo.connector.zendesk.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ZendeskUserResponse extends ZendeskPaginatedResponse {

	@SuppressWarnings("unused")
	private List<ZendeskUser> users;

	private ZendeskUser user;

	public @NonNull List<ZendeskUser> getUsers() {
		// The parsed array is returned as is; otherwise a new mutable list holds the single user,
		// or is empty.
		if (users != null) {
			return users;
		}
		List<ZendeskUser> list = new ArrayList<ZendeskUser>();
		if (user != null) {
			list.add(user);
		}
		return list;
	}

	public @Nullable ZendeskUser getUser() {
		return user;
	}
}
