/*
 * Reports artifact-service capabilities to the framework: stale artifacts are not detected, search
 * results come in modification order, and change detection excludes one field.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

public class ProjectServerArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		return true;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// The scope argument is not consulted, so RemainingWorkMilliseconds is excluded from
		// change detection in every schema scope.
		support.cannotDetectChangesForFieldWithIdentity("RemainingWorkMilliseconds");
	}

}
