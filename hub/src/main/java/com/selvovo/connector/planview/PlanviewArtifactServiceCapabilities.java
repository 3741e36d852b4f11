/*
 * Declares what the artifact service supports for a schema scope: no sub-second revisions, no
 * stale-artifact detection, search results in modification order, and query-language search for
 * every type except the standard activity type.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.crud.retrieve.PlanviewFieldPropertyKeys;
import com.selvovo.connector.planview.schema.PlanviewStandardActivitySchema;

public class PlanviewArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        return true;
    }

    /**
     * Change detection is ruled out for three kinds of field: fields whose no-change-detection
     * property is set to true, fields whose component type is a person handle, and duration
     * fields.
     */
    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
            ChangeDetectionSupport support) {
        support.cannotDetectChangesForFieldWithFieldPropertyValue(PlanviewFieldPropertyKeys.NO_CHANGE_DETECTION, true);
        support.cannotDetectChangesForFieldsOfComponentType(PersonHandle.class);
        support.cannotDetectChangesForFieldsOfType(Duration.class);
    }

    @Override
    protected boolean supportsQueryLanguageSearch(ArtifactSchemaScope artifactSchemaScope) {
        ValueWithLabel type = artifactSchemaScope.getAttributeChecked(ArtifactFields.TYPE);
        // A scope whose type equals the standard activity value gets false; every other type gets
        // true.
        return !PlanviewStandardActivitySchema.STANDARD_ACTIVITY.equals(type);
    }
}
