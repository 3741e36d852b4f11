/*
 * Declares artifact-service capabilities: modification-ordered search results, transitions and
 * workflow retrieval are reported as available for every schema scope, and change detection is
 * excluded for comments and attachments.
 */
package com.selvovo.connector.clarizen;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

public class ClarizenArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {
    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        // Both arguments are ignored, so every scope and search type gets the same answer.
        return true;
    }

    @Override
    protected boolean supportsTransitions(ArtifactSchemaScope artifactSchemaScope) {
        return true;
    }

    @Override
    protected boolean supportsArtifactWorkflowRetrieval(ArtifactSchemaScope artifactSchemaScope) {
        return true;
    }

    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
            ChangeDetectionSupport support) {
        // this repository does not support change detection for comments and attachments
        support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.COMMENTS);
        // The support object is only told what it cannot detect; no other field is marked here.
        support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.ATTACHMENTS);
    }

}
