/*
 * Declares the person fields that callers can search by: the Asana person GID, email and name.
 */
package com.selvovo.connector.asana;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.asana.schema.AsanaPersonSchema;

import java.util.Set;

public class AsanaArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// ImmutableSet keeps the declared set from being changed by anything that reads it.
		return ImmutableSet.of(AsanaPersonSchema.GID, AsanaPersonSchema.EMAIL, AsanaPersonSchema.NAME);
	}
}
