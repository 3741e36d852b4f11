/*
 * Immutable id and label pair; the constructor rejects a null for either with a
 * NullPointerException, so neither getter returns null.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.NonNull;

public class RestConfigurationType {

	private final String id;
	private final String label;

	public RestConfigurationType(@NonNull String id, @NonNull String label) {
		this.id = checkNotNull(id);
		this.label = checkNotNull(label);
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
