/*
 * Declares the fixed set of seven person-schema fields that the Remedy connector lets callers
 * search on, and reports that authentication and validation are handled as separate steps.
 */
package com.selvovo.connector.bmc.remedy;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonSchema;

import java.util.Set;

public class RemedyArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        return ImmutableSet.<Field<?>> of(RemedyPersonSchema.EMAIL, RemedyPersonSchema.FIRST_NAME,
                RemedyPersonSchema.FULL_NAME, RemedyPersonSchema.LAST_NAME, RemedyPersonSchema.LOGIN_ID,
                RemedyPersonSchema.USERNAME, RemedyPersonSchema.INTERNAL_ID);
    }

    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

}
