/*
 * Declares that people can be searched by LeanKit ID, full name, email or user name, and that
 * authentication and validation are performed as separate steps.
 */
package com.selvovo.connector.leankit;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.leankit.schema.LeanKitPersonSchema;

import java.util.Set;

public class LeanKitArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Only these four person schema fields are offered for person search; the set is
		// immutable.
		return ImmutableSet.of(LeanKitPersonSchema.ID, LeanKitPersonSchema.FULL_NAME, LeanKitPersonSchema.EMAIL,
				LeanKitPersonSchema.USER_NAME);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
}
