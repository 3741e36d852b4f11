/*
 * Declares which person fields the connector allows a person search on. It overrides the base
 * capabilities operation with a fixed, immutable set of six person schema fields.
 */
package com.selvovo.connector.hp.ppm;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmPersonSchema;

import java.util.Set;

public class HpPpmArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.of(HpPpmPersonSchema.USERNAME, HpPpmPersonSchema.FIRST_NAME, HpPpmPersonSchema.LAST_NAME,
				HpPpmPersonSchema.EMAIL, HpPpmPersonSchema.ID, HpPpmPersonSchema.DISPLAY_NAME);
	}

}
