/*
 * Reports the artifact-service features this connector offers, answered per schema scope: stale
 * detection and sub-second revision resolution are off, results come in modification order for any
 * search type, and create and update are refused for one artifact type only.
 */
package com.selvovo.connector.aras.innovator;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

public class InnovatorArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
            SearchType searchType) {
        return true;
    }

    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsCreateArtifact(ArtifactSchemaScope artifactSchemaScope) {
        // Compares the scope's TYPE attribute with the affected-item value; a missing attribute is
        // unequal, so it counts as creatable.
        return !InnovatorTypes.AFFECTED_ITEM.getType().equals(artifactSchemaScope.getAttribute(ArtifactFields.TYPE));
    }

    @Override
    protected boolean supportsUpdateArtifact(ArtifactSchemaScope artifactSchemaScope) {
        return !InnovatorTypes.AFFECTED_ITEM.getType().equals(artifactSchemaScope.getAttribute(ArtifactFields.TYPE));
    }
}
