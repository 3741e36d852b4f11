/*
 * Reports what the task service supports for every schema scope: search results come in
 * modification order, stale artifacts are not detected, and changes to two task fields cannot be
 * detected.
 */
package com.selvovo.connector.asana;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

public class AsanaArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		return true;
	}

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {

		// The liked and followers fields are registered by identity, and the scope argument is not
		// consulted, so the same two exclusions apply to every scope.
		support.cannotDetectChangesForFieldWithIdentity(AsanaTaskFields.LIKED.getIdentity());
		support.cannotDetectChangesForFieldWithIdentity(AsanaTaskFields.FOLLOWERS.getIdentity());
	}
}
