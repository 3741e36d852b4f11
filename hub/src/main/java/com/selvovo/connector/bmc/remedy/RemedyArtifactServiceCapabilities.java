/*
 * Reports Remedy's artifact service limits: revision times have no sub-second resolution, stale
 * artifacts are not detected, and search results can be returned in modification order. For Change
 * and Task artifacts it also declares that changes to attachment and comment fields cannot be
 * detected.
 */
package com.selvovo.connector.bmc.remedy;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

public class RemedyArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
            ChangeDetectionSupport support) {
        // The type is read from the scope being described, so the attachment and comment limits
        // apply only to Change and Task; other types add nothing to the support object.
        ValueWithLabel type = artifactSchemaScope.getAttributeChecked(ArtifactFields.TYPE);
        if (RemedyArtifactType.isChange(type) || RemedyArtifactType.isTask(type)) {
            support.cannotDetectChangesForFieldsOfComponentType(Attachment.class);
            support.cannotDetectChangesForFieldsOfComponentType(Comment.class);
        }
    }

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        return true;
    }

}
