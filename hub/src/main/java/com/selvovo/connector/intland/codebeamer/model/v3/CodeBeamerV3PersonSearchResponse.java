/*
 * Paged list of users; toString adds the users field to the helper from the base class.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CodeBeamerV3PersonSearchResponse extends CodeBeamerV3PagedResponse {

	@SerializedName("users")
	private List<CodeBeamerV3Object> users;

	CodeBeamerV3PersonSearchResponse() {
	}

	public List<CodeBeamerV3Object> getUsers() {
		// ImmutableList.copyOf needs a non-null list with no null elements.
		return ImmutableList.copyOf(users);
	}

	@Override
	public String toString() {
		return toStringHelper().add("users", users).toString();
	}
}
