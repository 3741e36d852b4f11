/*
 * Describes a field meaning by id and label, along with the set of value types it accepts and the
 * set of component types it accepts. It is a mutable bean whose sets start empty when the
 * no-argument constructor is used.
 */
package com.selvovo.services.rest.model;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class RestFieldSemantics {
	private String id;
	private String label;
	/**
	 * Starts as an empty set with the no-argument constructor; the four-argument constructor
	 * replaces it with whatever set it is given, null included.
	 */
	private Set<String> validTypes = new HashSet<String>();
	private Set<String> validComponentTypes = new HashSet<String>();
	
	public RestFieldSemantics() {
	}
	
	public RestFieldSemantics(String id, String label, Set<String> validTypes,
			Set<String> validComponentTypes) {
		super();
		this.id = id;
		this.label = label;
		// Stores the caller's sets as they are rather than copies, so later changes the caller
		// makes to those sets show through the getters.
		this.validTypes = validTypes;
		this.validComponentTypes = validComponentTypes;
	}

	public @Nullable String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public @Nullable String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public Set<String> getValidTypes() {
		return validTypes;
	}
	public void setValidTypes(Set<String> validTypes) {
		this.validTypes = validTypes;
	}
	public Set<String> getValidComponentTypes() {
		return validComponentTypes;
	}
	public void setValidComponentTypes(Set<String> validComponentTypes) {
		this.validComponentTypes = validComponentTypes;
	}
	@Override
	public String toString() {
		// Single quotes escape the braces in MessageFormat, so id "a", label "A" and two empty
		// sets give "{id=a, label=A, validTypes=[], validComponentTypes=[]}".
		return MessageFormat.format("\'{\'id={0}, label={1}, validTypes={2}, validComponentTypes={3}\'}\'", id, label, validTypes, validComponentTypes);
	}
}
