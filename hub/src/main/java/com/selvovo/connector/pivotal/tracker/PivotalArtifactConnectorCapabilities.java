/*
 * Declares connector-wide capabilities: artifact profiles are reported as unsupported, and person
 * searches may filter only on the four person schema fields for ID, email, username and name.
 */
package com.selvovo.connector.pivotal.tracker;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.pivotal.tracker.schema.PivotalPersonSchema;

import java.util.Set;

public class PivotalArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
    @Override
    protected boolean supportsArtifactProfiles() {
        return false;
    }

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // The returned set is immutable, so callers cannot add search fields to it.
        return ImmutableSet.<Field<?>> of(PivotalPersonSchema.ID, PivotalPersonSchema.EMAIL,
                PivotalPersonSchema.USERNAME,
                PivotalPersonSchema.NAME);
    }
}
