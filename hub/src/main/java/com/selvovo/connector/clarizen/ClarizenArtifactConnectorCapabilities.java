/*
 * Reports connector-wide capabilities: authentication and validation as distinct steps, and a
 * fixed set of person search fields taken from ClarizenPersonSchema.
 */
package com.selvovo.connector.clarizen;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.clarizen.person.ClarizenPersonSchema;

import java.util.Set;

public class ClarizenArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    /**
     * We support distinct auth and validation
     */
    @Override
    public boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

    /**
     * We support a subset of search fields in person search
     */
    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // A new mutable HashSet of six fields is built on each call, so a caller that changes it
        // does not affect later calls.
        return Sets.newHashSet(ClarizenPersonSchema.DISPLAY_NAME, ClarizenPersonSchema.EMAIL,
                ClarizenPersonSchema.EXTERNAL_ID, ClarizenPersonSchema.FIRST_NAME, ClarizenPersonSchema.LAST_NAME,
                ClarizenPersonSchema.USERNAME);
    }

}
