/*
 * Declares which Blueprint person fields can be used in a person search by overriding the
 * capability hook of the shared connector capabilities operation.
 */
package com.selvovo.connector.blueprint;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.blueprint.schema.BlueprintPersonSchema;

import java.util.Set;

public class BlueprintArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// Returns a fixed immutable set of six schema fields, so making another person field
		// searchable means adding it here.
		return ImmutableSet.of(BlueprintPersonSchema.ID, BlueprintPersonSchema.NAME,
				BlueprintPersonSchema.DISPLAY_NAME, BlueprintPersonSchema.FIRST_NAME,
				BlueprintPersonSchema.LAST_NAME, BlueprintPersonSchema.EMAIL);
	}
}
