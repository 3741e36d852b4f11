package com.selvovo.services.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A standard field that model fields may be bound to, with the names of the value types a field
 * must have to be bound to it.
 */
public class RestStandardField {

	/**
	 * Only setters are declared, so these values cannot be read back through this class's own
	 * methods.
	 */
	private String identity;
	private String label;
	private String description;
	private List<String> types;

	public void setIdentity(@Nullable String identity) {
		this.identity = identity;
	}

	public void setLabel(@Nullable String label) {
		this.label = label;
	}

	public void setDescription(@Nullable String description) {
		this.description = description;
	}

	/**
	 * The list is stored as given, and null is kept.
	 */
	public void setTypes(@Nullable List<String> types) {
		this.types = types;
	}
}
