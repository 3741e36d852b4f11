/*
 * Declares which person fields a search may filter on for this connector, by overriding the single
 * capability hook of the base connector-capabilities operation with a fixed set.
 */
package com.selvovo.connector.aras.innovator;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.aras.innovator.schema.InnovatorPersonSchema;

import java.util.Set;

public class InnovatorArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // Immutable, so callers cannot change the set.
        return ImmutableSet.of(InnovatorPersonSchema.EMAIL, InnovatorPersonSchema.FIRST_NAME,
                InnovatorPersonSchema.DISPLAY_NAME, InnovatorPersonSchema.LAST_NAME, InnovatorPersonSchema.ID,
                InnovatorPersonSchema.USERNAME);
    }
}
