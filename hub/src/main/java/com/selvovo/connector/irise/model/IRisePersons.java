/*
 * Wraps the person list read from the "users" key; getPersons returns an immutable copy, or an
 * empty collection when the key was absent.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRisePersons {
	@SerializedName("users")
	private List<IRisePerson> persons;

	@NonNull
	public Collection<IRisePerson> getPersons() {
		if (this.persons != null) {
			return ImmutableList.copyOf(this.persons);
		} else {
			return ImmutableList.of();
		}
	}

}
