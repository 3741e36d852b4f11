/*
 * Immutable label and value string pair. Both are required: a null for either makes checkNotNull
 * throw a NullPointerException at construction, so the getters never return null.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.NonNull;

public class RestScheduledProcessDisplayDataEntry {

	private final String label;
	private final String value;

	public RestScheduledProcessDisplayDataEntry(@NonNull String label, @NonNull String value) {
		this.label = checkNotNull(label);
		this.value = checkNotNull(value);
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
