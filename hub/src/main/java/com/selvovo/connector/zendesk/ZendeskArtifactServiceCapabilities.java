/*
 * Reports per-scope artifact service capabilities: no sub-second revision resolution and no
 * stale-artifact detection for any scope, results in modification order only for ticket scopes,
 * and change detection marked as unavailable for the user alias field.
 */
package com.selvovo.connector.zendesk;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskUserFields;

public class ZendeskArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	/**
	 * The search type argument is ignored, so the answer depends on the scope alone.
	 */
	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		// ordering is only available for tickets
		return ZendeskType.isTicket(schemaScope);
	}

	/**
	 * The scope argument is ignored, so the alias identity is declared undetectable for every
	 * scope, not only for user scopes.
	 */
	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		support.cannotDetectChangesForFieldWithIdentity(ZendeskUserFields.ALIAS.getIdentity());
	}
}
