/*
 * Tells the framework what the Bugzilla artifact service can do. For every schema scope, revisions
 * are not resolved below one second and stale artifacts are not detected. For every scope and
 * search type, search results come back in modification order.
 */
package com.selvovo.connector.mozilla.bugzilla;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

/**
 * Bugzilla artifact service capabilities definition.
 */
public class BugzillaArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    /**
     * The scope argument is ignored, as it is in all three hooks, so every scope gets the same
     * answer.
     */
    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope theArtifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope theArtifactSchemaScope) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope theSchemaScope,
            SearchType theSearchType) {
        return true;
    }
}
