/*
 * Declares Trello connector-level capabilities: authentication and validation are reported as
 * separate steps, and person search is limited to three person-schema fields.
 */
package com.selvovo.connector.trello;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.trello.schema.TrelloPersonSchema;

import java.util.Set;

public class TrelloArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {
    @Override
    protected boolean supportsDistinctAuthenticationAndValidation() {
        return true;
    }

    @Override
    protected Set<Field<?>> getSupportedPersonSearchFields() {
        // Person fields outside this immutable set are not offered for person search.
        return ImmutableSet.<Field<?>> of(TrelloPersonSchema.ID, TrelloPersonSchema.USERNAME,
                TrelloPersonSchema.DISPLAY_NAME);
    }

}
