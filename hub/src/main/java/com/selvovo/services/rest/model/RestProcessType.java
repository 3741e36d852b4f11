/*
 * Immutable pairing of an id and a label for a process type; both are required and are checked for
 * null when the object is built.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.NonNull;

public class RestProcessType {

	private final String id;
	private final String label;

	public RestProcessType(@NonNull String id, @NonNull String label) {
		this.id = Preconditions.checkNotNull(id);
		this.label = Preconditions.checkNotNull(label);
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
