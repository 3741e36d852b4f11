/*
 * Reports to the artifact framework what the Jira Align artifact service can do for a given schema
 * scope: modification-ordered search results, sub-second revision resolution, which fields lose
 * change detection, and whether updates are allowed. The answers depend on the scope's TYPE
 * attribute or the requested search type, except sub-second revision resolution, which is off for
 * every scope.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldTemplates;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFields;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignListSearchTypesOperation;

/**
 * Defines capabilities for the JiraAlign connector.
 */
public class JiraAlignArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSearchResultsInModificationOrder(final ArtifactSchemaScope schemaScope,
			final SearchType searchType) {
		// Only the small-set-optimized program search gives up modification ordering; every other
		// search type reports true.
		if (searchType.equals(JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_SMALL_SET_OPTIMIZED)) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean supportsSubSecondRevisionResolution(final ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected void collectChangeDetectionSupport(final ArtifactSchemaScope artifactSchemaScope,
			final ChangeDetectionSupport support) {
		// Story scopes also lose change detection for fields built from the release-vehicles
		// template, while the additional-programs field is excluded for every scope, including
		// stories.
		if (JiraAlignTypes.STORY.toValueWithLabel()
				.equals(artifactSchemaScope.getAttribute(ArtifactFields.TYPE))) {
			support.cannotDetectChangesForFieldWithFieldTemplate(JiraAlignFieldTemplates.RELEASE_VEHICLES);
		}
		support.cannotDetectChangesForFieldWithIdentity(JiraAlignFields.ADDITIONAL_PROGRAMS.getIdentity());
	}

	@Override
	protected boolean supportsUpdateArtifact(final ArtifactSchemaScope artifactSchemaScope) {
		// capability artifacts cannot be updated
		return !JiraAlignTypes.CAPABILITY.toValueWithLabel()
				.equals(artifactSchemaScope.getAttribute(ArtifactFields.TYPE));
	}
}
