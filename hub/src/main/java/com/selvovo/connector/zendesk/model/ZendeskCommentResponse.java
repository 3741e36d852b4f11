/*
 * Holds one page of comments from Zendesk JSON, together with the users listed alongside them, and
 * inherits the next-page link. Both getters return immutable copies, or empty lists when a key is
 * missing.
 */
package com.selvovo.connector.zendesk.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represents the JSON structure returned by Zendesk for an array of comments.
 */
public class ZendeskCommentResponse extends ZendeskPaginatedResponse {
	private List<ZendeskComment> comments;
	private List<ZendeskUser> users;

	@NonNull
	public List<ZendeskComment> getComments() {
		if (comments != null) {
			return ImmutableList.copyOf(comments);
		} else {
			return ImmutableList.of();
		}
	}

	@NonNull
	public List<ZendeskUser> getUsers() {
		if (users != null) {
			return ImmutableList.copyOf(users);
		} else {
			return ImmutableList.of();
		}
	}
}
