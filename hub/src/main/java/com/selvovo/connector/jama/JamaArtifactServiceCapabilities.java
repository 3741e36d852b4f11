/*
 * Answers the framework's artifact-service capability questions for Jama. Most answers are fixed
 * for every schema scope: no sub-second revisions, no stale-artifact detection, search results in
 * modification order, and no change detection on the children field. Only transition support
 * depends on the scope, through the label of its TYPE attribute.
 */
package com.selvovo.connector.jama;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.schema.JamaFields;

public class JamaArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
        // Constant answer; the scope argument is ignored, as in the next method.
        return false;
    }

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
            SearchType searchType) {
        // True for every scope and every search type.
        return true;
    }

    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
            ChangeDetectionSupport support) {
        // changes to the children field cannot be detected
        support.cannotDetectChangesForFieldWithIdentity(JamaFields.CHILDREN.getIdentity());
    }

    @Override
    protected boolean supportsTransitions(ArtifactSchemaScope artifactSchemaScope) {
        // The label is compared exactly and case-sensitively: "Folder" or "Set" gives false, while
        // "folder" or a null label gives true.
        String type = artifactSchemaScope.getAttributeChecked(ArtifactFields.TYPE).getLabel();
        return !isFolder(type) && !isSet(type);
    }

    private boolean isFolder(String type) {
        return "Folder".equals(type);
    }

    private boolean isSet(String type) {
        return "Set".equals(type);
    }

}
