/*
 * Declares what the service desk artifact service supports for a schema scope: no stale-artifact
 * detection and no sub-second revision resolution, modification-ordered search results decided per
 * search type, and no change detection for catalog item variable fields.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.search.ServiceDeskSearchTypes;

public class ServiceDeskArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		// Delegates to the search types, so the answer depends only on the chosen search type; the
		// schema scope plays no part.
		return ServiceDeskSearchTypes.supportsSearchResultsInModificationOrder(searchType);
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport changeDetectionSupport) {
		// catalog item variables cannot be checked for changes
		changeDetectionSupport.cannotDetectChangesForFieldWithFieldTemplate(ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLES);
		// Variable sets are excluded along with variables, so neither field template takes part in
		// change detection.
		changeDetectionSupport.cannotDetectChangesForFieldWithFieldTemplate(ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLE_SETS);
	}

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

}
