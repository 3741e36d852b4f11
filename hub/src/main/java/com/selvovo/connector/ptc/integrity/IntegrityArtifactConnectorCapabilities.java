/*
 * Declares connector-wide capabilities to the base capabilities operation: the person fields a
 * search may filter on, and that authentication and validation are distinct steps.
 */
package com.selvovo.connector.ptc.integrity;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.ptc.integrity.schema.IntegrityPersonSchema;

import java.util.Set;

public class IntegrityArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// ImmutableSet means callers cannot change this set of four person search fields.
		return ImmutableSet.<Field<?>> of(IntegrityPersonSchema.ID, IntegrityPersonSchema.DISPLAY_NAME,
				IntegrityPersonSchema.USERNAME, IntegrityPersonSchema.EMAIL);
	}

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}
}
