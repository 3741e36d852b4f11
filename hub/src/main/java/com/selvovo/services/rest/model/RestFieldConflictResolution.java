/*
 * Immutable pairing of a field with its conflict resolution strategy; RestConflictResolution holds
 * a list of these as per-field overrides beside its default.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.integration.ConflictResolutionStrategy;

public class RestFieldConflictResolution {
	private final RestFieldDescriptor field;
	private final ConflictResolutionStrategy strategy;

	public RestFieldConflictResolution(RestFieldDescriptor field, ConflictResolutionStrategy strategy) {
		this.field = field;
		this.strategy = strategy;
	}

	public RestFieldDescriptor getField() {
		return field;
	}

	public ConflictResolutionStrategy getStrategy() {
		return strategy;
	}

}
