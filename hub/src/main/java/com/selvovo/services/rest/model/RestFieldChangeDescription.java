/*
 * Immutable description of one field change: the field, the kind of change, and the old and new
 * values as strings; nothing is checked, so any part may be null.
 */
package com.selvovo.services.rest.model;

public class RestFieldChangeDescription {

	/**
	 * Kinds of change a description can carry.
	 */
	public static enum RestChangeType {
		UPDATE, ADDITION, TRANSITION
	}

	private final RestFieldDescriptor field;
	private final RestChangeType type;
	private final String originalValue;
	private final String newValue;

	public RestFieldChangeDescription(RestFieldDescriptor field, RestChangeType type, String originalValue,
			String newValue) {
		this.field = field;
		this.type = type;
		this.originalValue = originalValue;
		this.newValue = newValue;
	}

	public RestFieldDescriptor getField() {
		return field;
	}

	public RestChangeType getType() {
		return type;
	}

	public String getOriginalValue() {
		return originalValue;
	}

	public String getNewValue() {
		return newValue;
	}

}
