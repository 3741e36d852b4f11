/*
 * Declares connector-level capabilities for Bugzilla by overriding hooks of the base capabilities
 * operation. Authentication and validation are reported as separate steps, and people can be
 * searched by four person fields.
 */
package com.selvovo.connector.mozilla.bugzilla;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaPersonSchema;

import java.util.Set;

/**
 * Bugzilla connector capabilities definition.
 */
public class BugzillaArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // The set is immutable, so callers cannot add search fields to it.
        return ImmutableSet.of(BugzillaPersonSchema.ID, BugzillaPersonSchema.NAME,
                BugzillaPersonSchema.EMAIL, BugzillaPersonSchema.USERNAME);
    }

}
