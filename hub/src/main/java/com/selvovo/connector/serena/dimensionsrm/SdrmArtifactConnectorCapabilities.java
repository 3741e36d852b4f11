/*
 * Declares the person fields the connector supports for person search, returning a fixed set of
 * six SdrmPersonSchema fields to the framework's capability definition.
 */
package com.selvovo.connector.serena.dimensionsrm;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmPersonSchema;

import java.util.Set;

public class SdrmArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // Builds a new immutable set on each call; any other person field is left out of the
        // reported search capabilities.
        return ImmutableSet.<Field<?>> of(SdrmPersonSchema.ID, SdrmPersonSchema.DISPLAY_NAME, SdrmPersonSchema.EMAIL,
                SdrmPersonSchema.FIRST_NAME, SdrmPersonSchema.LAST_NAME, SdrmPersonSchema.USERNAME);
    }

}
