/*
 * Mutable holder for two optional constraints: a flag and a set of URI schemes. Guava's
 * toStringHelper prints both.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Constraints on the values a field accepts.
 */
public class RestValueConstraints {

	/**
	 * Boxed Boolean, so it has three states: null, true and false.
	 */
	private Boolean acceptsNewValues;
	private Set<String> uriSchemes;
	public @Nullable
	Boolean getAcceptsNewValues() {
		return acceptsNewValues;
	}

	public void setAcceptsNewValues(@Nullable Boolean acceptsNewValues) {
		this.acceptsNewValues = acceptsNewValues;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(RestValueConstraints.class)
			.add("acceptsNewValues", acceptsNewValues)
			.add("uriSchemes",uriSchemes)
			.toString();
		}

	public void setUriShemes(Set<String> uriSchemes) {
		// Takes an immutable copy, so later edits to the caller's set do not show here.
		// ImmutableSet.copyOf throws NullPointerException on a null set or a null element.
		this.uriSchemes = ImmutableSet.copyOf(uriSchemes);
		
	}

	/**
	 * Returns null until setUriShemes has been called.
	 */
	public Set<String> getUriSchemes() {
		return uriSchemes;
	}

}
