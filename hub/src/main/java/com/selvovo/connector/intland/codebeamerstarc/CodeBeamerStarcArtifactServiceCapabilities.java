/*
 * Answers the artifact service's capability questions with fixed values that ignore the schema
 * scope and search type passed in. Revisions are not resolved below one second, stale artifacts
 * are not detected, search results are reported as available in modification order, and change
 * detection excludes some fields.
 */
package com.selvovo.connector.intland.codebeamerstarc;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldTemplates;

public class CodeBeamerStarcArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {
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

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// Every field of component type WebLink, plus fields built from the four relationship
		// templates below, is marked as one whose changes cannot be detected.
		support.cannotDetectChangesForFieldsOfComponentType(WebLink.class);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.PREDECESSOR);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.SUCCESSOR);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.CHILDREN);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.DOWNSTREAM_REFERENCES);
	}

}
