/*
 * A page of user search results layered on the shared paging counters.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerPersonSearchResponse extends CodeBeamerPagedResponse {

	@SerializedName("users")
	private List<CodeBeamerUser> users;

	/**
	 * Returns an immutable copy, or an empty list when the JSON had no users.
	 */
	@NonNull
	public List<CodeBeamerUser> getUsers() {
		return users == null ? ImmutableList.<CodeBeamerUser> of() : ImmutableList.copyOf(users);
	}

	/**
	 * Appends the users to the parent's helper, so the paging fields are printed first.
	 */
	@Override
	public String toString() {
		return toStringHelper().add("users", users).toString();
	}
}
