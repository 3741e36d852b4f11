/*
 * Declares the connector-level capabilities by overriding two hooks of the base capabilities
 * operation: which person fields can be searched, and that authentication and validation are
 * handled separately.
 */
package com.selvovo.connector.taucraft.targetprocess;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonSchema;

import java.util.Set;

/**
 * Defines the capabilities of this connector.
 * 
 */
public class TargetprocessArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Person searches may filter on five person schema fields: ID, first name, last name,
		// email and username, returned as an immutable set.
		return ImmutableSet.<Field<?>> of(TargetprocessPersonSchema.ID, TargetprocessPersonSchema.FIRST_NAME,
				TargetprocessPersonSchema.LAST_NAME, TargetprocessPersonSchema.EMAIL,
				TargetprocessPersonSchema.USERNAME);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
}
