/*
 * Declares what the Jama connector supports at the connector level: authentication and validation
 * are reported as separate steps, and person search is allowed on six JamaPersonSchema fields.
 */
package com.selvovo.connector.jama;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.jama.schema.JamaPersonSchema;

import java.util.Set;

public class JamaArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // ImmutableSet keeps these fields in the order listed, would merge duplicates and rejects
        // a null entry with an exception when the set is built.
        return ImmutableSet.of(JamaPersonSchema.ID, JamaPersonSchema.USERNAME, JamaPersonSchema.FULL_NAME,
                JamaPersonSchema.EMAIL, JamaPersonSchema.FIRST_NAME, JamaPersonSchema.LAST_NAME);
    }

}
