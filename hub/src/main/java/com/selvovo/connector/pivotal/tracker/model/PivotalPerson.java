/*
 * Wraps the JSON "person" object as a string map and reads name, id, initials, email and username
 * from it by key; every getter returns null when the map is absent.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalPerson {
	@SerializedName("person")
	private Map<String, String> person;

	@NonNull
	public Map<String, String> getPerson() {
		// Hands out an immutable copy, or an empty map when absent, so callers cannot change the
		// stored map.
		return person == null ? ImmutableMap.of() : ImmutableMap.copyOf(person);
	}

	@Nullable
	public String getName() {
		return person != null ? person.get("name") : null;
	}

	@Nullable
	public String getId() {
		return person != null ? person.get("id") : null;
	}

	@Nullable
	public String getInitials() {
		return person != null ? person.get("initials") : null;
	}

	@Nullable
	public String getEmail() {
		return person != null ? person.get("email") : null;
	}

	@Nullable
	public String getUsername() {
		return person != null ? person.get("username") : null;
	}
}
