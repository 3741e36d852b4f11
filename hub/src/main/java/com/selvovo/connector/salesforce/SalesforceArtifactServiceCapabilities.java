/*
 * Reports which artifact-service features Salesforce supports for a given schema scope. Revisions
 * resolve only to whole seconds, and search results can be returned in modification order. Change
 * detection is declared unavailable for attachments, comments and link-valued fields.
 */
package com.selvovo.connector.salesforce;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;

public class SalesforceArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// Attachments and comments are excluded by field template, while links are excluded by
		// component type. Any field holding ArtifactLink or WebLink values is therefore covered,
		// whatever its name.
		support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.ATTACHMENTS);
		support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.COMMENTS);
		support.cannotDetectChangesForFieldsOfComponentType(ArtifactLink.class);
		support.cannotDetectChangesForFieldsOfComponentType(WebLink.class);
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		return true;
	}

}
