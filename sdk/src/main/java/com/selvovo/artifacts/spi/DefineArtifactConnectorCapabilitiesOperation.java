package com.selvovo.artifacts.spi;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;

import java.util.Set;

/**
 * Declares what a connector supports independent of a repository.
 */
public abstract class DefineArtifactConnectorCapabilitiesOperation {

	/**
	 * The person fields by which persons can be searched; none by default.
	 */
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// An immutable empty set, so person search is unsupported unless overridden.
		return ImmutableSet.of();
	}

	/**
	 * Whether connections can be made secure (such as over TLS); true by default.
	 */
	protected boolean supportsSecureConnection() {
		return true;
	}

	/**
	 * These three default to false; a connector overrides each one to declare the feature.
	 */
	protected boolean supportsArtifactProfiles() {
		return false;
	}

	protected boolean supportsDistinctAuthenticationAndValidation() {
		return false;
	}

	protected boolean supportsPersonValidation() {
		return false;
	}
}
