/*
 * Declares what the GitLab artifact service supports. No override here reads its scope or search
 * type arguments, so each answer is the same for every scope.
 */
package com.selvovo.connector.gitlab.issues;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;

public class GitLabArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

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
		// Fields built from these two link templates are marked as unable to report changes; no
		// other field is marked here.
		support.cannotDetectChangesForFieldWithFieldTemplate(GitLabFieldTemplates.IS_BLOCKED_BY);
		support.cannotDetectChangesForFieldWithFieldTemplate(GitLabFieldTemplates.RELATES_TO);
	}

}
