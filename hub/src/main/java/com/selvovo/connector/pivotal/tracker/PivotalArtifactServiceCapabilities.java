/*
 * Reports what the artifact service can do for a schema scope. Search results in modification
 * order, sub-second revision resolution and stale artifact detection are reported as unsupported
 * whatever the scope. Change detection is declared impossible for a fixed list of fields.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFieldTemplates;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

public class PivotalArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        // Pivotal Tracker currently does not support any search results in modification order.
        return false;
    }

    /**
     * Constant false for every scope; the scope argument is not consulted.
     */
    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    /**
     * The same exclusions are registered for every scope, since the scope argument is ignored.
     */
    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
            ChangeDetectionSupport support) {
        // The first three exclusions are keyed by field template, the ones below by the identity
        // of a single concrete field.
        support.cannotDetectChangesForFieldWithFieldTemplate(PivotalFieldTemplates.BEFORE);
        support.cannotDetectChangesForFieldWithFieldTemplate(PivotalFieldTemplates.AFTER);
        support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.CLOSED);

        // Labels, point and count totals, completion time and owner IDs are excluded by identity.
        // Any further field whose changes cannot be detected needs its own line here.
        support.cannotDetectChangesForFieldWithIdentity(PivotalFields.LABELS.getIdentity());
        support.cannotDetectChangesForFieldWithIdentity(PivotalFields.POINTS_TOTAL.getIdentity());
        support.cannotDetectChangesForFieldWithIdentity(PivotalFields.COUNTS_ACCEPTED.getIdentity());
        support.cannotDetectChangesForFieldWithIdentity(PivotalFields.COUNTS_TOTAL.getIdentity());
        support.cannotDetectChangesForFieldWithIdentity(PivotalFields.COMPLETED_AT.getIdentity());
        support.cannotDetectChangesForFieldWithIdentity(PivotalFields.OWNER_IDS.getIdentity());
    }

}
