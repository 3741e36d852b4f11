/*
 * Declares the artifact service capabilities: revision and staleness limits, search result
 * ordering, and the fields whose changes change detection cannot track.
 */
package com.selvovo.connector.taucraft.targetprocess;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.ArtifactLink;

/**
 * Define capabilities of a targetprocess artifact service.
 * 
 */
public class TargetprocessArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	/**
	 * Sub-second revision resolution and stale artifact detection are both reported as
	 * unsupported, whatever the schema scope.
	 */
	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope scope) {
		return false;
	}

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope scope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		// True for every scope and search type, so callers may rely on search results arriving in
		// modification order.
		return true;
    }

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope schemaScope,
			ChangeDetectionSupport collectInto) {
        // Registers four exclusions on the shared collector as fields whose changes cannot be
        // detected: the attachments and assignees field templates, every field whose component
        // type is ArtifactLink, and the field with identity "LinkedTestPlan".
        collectInto.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.ATTACHMENTS);
        collectInto.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.ASSIGNEES);
        collectInto.cannotDetectChangesForFieldsOfComponentType(ArtifactLink.class);
        collectInto.cannotDetectChangesForFieldWithIdentity("LinkedTestPlan");
    }
}
