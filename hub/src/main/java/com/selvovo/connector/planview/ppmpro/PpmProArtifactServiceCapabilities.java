/*
 * Answers the framework's capability questions for the artifact service the same way for every
 * schema scope. Revisions are not resolved below one second, and search results come in
 * modification order. Changes to comments, worklogs and task associations are reported as
 * undetectable.
 */
package com.selvovo.connector.planview.ppmpro;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;

public class PpmProArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
        // Returns false whatever scope is passed in.
        return false;
    }

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
            SearchType searchType) {
        // True for every scope and search type; neither argument is consulted.
        return true;
    }

    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
            ChangeDetectionSupport support) {
        // notify the development infrastructure that changes to these values
        // cannot be detected
        support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.COMMENTS);
        support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.WORKLOGS);
        support.cannotDetectChangesForFieldWithFieldTemplate(PpmProFieldTemplates.TASK_ASSOCIATIONS);
    }
}
