/*
 * Reports Trello artifact service capabilities, ignoring the schema scope passed in: no
 * stale-artifact detection, and search results in modification order for every search type.
 */
package com.selvovo.connector.trello;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;

public class TrelloArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
            ChangeDetectionSupport support) {
        // The subscribed field is declared as one whose changes cannot be detected, so change
        // detection must not rely on it.
        support.cannotDetectChangesForFieldWithIdentity(TrelloArtifactSchema.SUBSCRIBED.getIdentity());
    }

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        return true;
    }

}
