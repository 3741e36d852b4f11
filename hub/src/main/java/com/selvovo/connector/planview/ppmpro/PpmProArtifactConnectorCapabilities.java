/*
 * Declares two connector capabilities: authentication is reported as separate from repository
 * validation, and person searches may use eight person schema fields.
 */
package com.selvovo.connector.planview.ppmpro;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProPersonSchema;

import java.util.Set;

/**
 * Defines the capabilities of this artifact connector.
 */
public class PpmProArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        // Authentication is treated as distinct from repository validation.
        return true;
    }

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // Built as a Guava immutable set of the eight person fields, so callers cannot change it.
        return ImmutableSet
                .<Field<?>> of(PpmProPersonSchema.ID, PpmProPersonSchema.DISPLAY_NAME, PpmProPersonSchema.EMAIL,
                        PpmProPersonSchema.FIRST_NAME, PpmProPersonSchema.LAST_NAME, PpmProPersonSchema.USERNAME,
                        PpmProPersonSchema.WORK_PHONE, PpmProPersonSchema.MOBILE_PHONE);
    }

}
