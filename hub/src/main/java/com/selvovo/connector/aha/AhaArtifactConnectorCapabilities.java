/*
 * Tells the framework which person schema fields a person search may use.
 */
package com.selvovo.connector.aha;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.aha.person.AhaPersonSchema;

import java.util.Set;

public class AhaArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		// The returned set is immutable, so callers cannot add to it; these four fields are the
		// only searchable ones.
		return ImmutableSet.<Field<?>> of(AhaPersonSchema.ID, AhaPersonSchema.USERNAME, AhaPersonSchema.EMAIL,
				AhaPersonSchema.NAME);
	}

}
