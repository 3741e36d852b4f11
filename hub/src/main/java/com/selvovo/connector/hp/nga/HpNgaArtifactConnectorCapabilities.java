/*
 * Declares connector-level capabilities by overriding two hooks of the base operation.
 * Authentication and validation are reported as separate steps, and person searches are limited to
 * a fixed set of six person schema fields.
 */
package com.selvovo.connector.hp.nga;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonSchema;

import java.util.Set;

public class HpNgaArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected boolean supportsDistinctAuthenticationAndValidation() {
		return true;
	}

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.of(HpNgaPersonSchema.ID, HpNgaPersonSchema.USERNAME, HpNgaPersonSchema.FULL_NAME,
				HpNgaPersonSchema.FIRST_NAME, HpNgaPersonSchema.LAST_NAME, HpNgaPersonSchema.EMAIL);
	}

}
