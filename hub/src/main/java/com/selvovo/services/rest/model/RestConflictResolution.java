/*
 * Immutable pairing of a default conflict resolution strategy with per-field overrides, each a
 * RestFieldConflictResolution.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.ConflictResolutionStrategy;

import java.util.List;

public class RestConflictResolution {
	private final ConflictResolutionStrategy defaultStrategy;
	private final List<RestFieldConflictResolution> fieldConflictResolutions;

	public RestConflictResolution(ConflictResolutionStrategy defaultStrategy,
			List<RestFieldConflictResolution> fieldConflictResolutions) {
		this.defaultStrategy = defaultStrategy;
		// The overrides are copied into an ImmutableList, which throws on a null list or null
		// entries; the default strategy is stored without a check and may be null.
		this.fieldConflictResolutions = ImmutableList.copyOf(fieldConflictResolutions);
	}

	public ConflictResolutionStrategy getDefaultStrategy() {
		return defaultStrategy;
	}

	public List<RestFieldConflictResolution> getFieldConflictResolutions() {
		return fieldConflictResolutions;
	}

}
