/*
 * Immutable pair of error lists from a validation run: errors newly found and errors now resolved.
 */
package com.selvovo.hub.configuration.validation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ApplicationError;

import java.util.List;

public class ValidationResult {
	private final List<ApplicationError> newErrors;
	private final List<ApplicationError> resolvedErrors;

	public ValidationResult(List<ApplicationError> newErrors, List<ApplicationError> resolvedErrors) {
		// The lists are copied, so later changes to the caller's lists do not show here. Null
		// lists or null elements throw NullPointerException.
		this.newErrors = ImmutableList.copyOf(Preconditions.checkNotNull(newErrors));
		this.resolvedErrors = ImmutableList.copyOf(Preconditions.checkNotNull(resolvedErrors));
	}

	public List<ApplicationError> getNewErrors() {
		return newErrors;
	}

	public List<ApplicationError> getResolvedErrors() {
		return resolvedErrors;
	}

	/**
	 * Resolved errors alone also make this true, so it reports any change in error state, not only
	 * new failures.
	 */
	public boolean hasErrors() {
		return !newErrors.isEmpty() || !resolvedErrors.isEmpty();
	}
}
