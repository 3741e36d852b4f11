/*
 * Declares artifact service capabilities. Schema retrieval and workflow retrieval follow the V3
 * flag in the injected repository state. Sub-second revisions and stale-artifact detection are
 * reported as unsupported, and search results are reported in modification order. Change detection
 * is switched off for web links and for five fields picked by template.
 */
package com.selvovo.connector.intland.codebeamer;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldTemplates;

import javax.inject.Inject;

public class CodeBeamerArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {
	/**
	 * Supplies the repository state that CodeBeamerApiSupport reads. No method here uses its scope
	 * argument, so every scope gets the same answer.
	 */
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected boolean supportsArtifactSchema(ArtifactSchemaScope artifactSchemaScope) {
		return CodeBeamerApiSupport.isV3Supported(repositoryStateProvider);
	}

	@Override
	protected boolean supportsArtifactWorkflowRetrieval(ArtifactSchemaScope artifactSchemaScope) {
		return CodeBeamerApiSupport.isV3Supported(repositoryStateProvider);
	}

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		return true;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// This excludes every field whose component type is WebLink from change detection, while
		// the lines after it each exclude one field chosen by its template.
		support.cannotDetectChangesForFieldsOfComponentType(WebLink.class);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.PREDECESSOR);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.SUCCESSOR);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.CHILDREN);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.DOWNSTREAM_REFERENCES);
		support.cannotDetectChangesForFieldWithFieldTemplate(CodeBeamerFieldTemplates.ABSOLUTE_POSITION);
	}
}
