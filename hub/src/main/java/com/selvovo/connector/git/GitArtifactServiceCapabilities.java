/*
 * Declares what the Git artifact service supports: search results in modification order for any
 * schema scope and search type, and change detection for every field except the one built from the
 * branches field template.
 */
package com.selvovo.connector.git;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.git.schema.GitFieldTemplates;

public class GitArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		return true;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// Branch membership is the only field marked here as one whose changes cannot be detected;
		// other fields keep the base class's default support.
		support.cannotDetectChangesForFieldWithFieldTemplate(GitFieldTemplates.BRANCHES);
	}
}
