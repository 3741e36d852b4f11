/*
 * Reports which artifact-service features Windchill supports for a given schema scope. Sub-second
 * revision resolution is off, and search results come in modification order for every search type.
 * Create and delete are allowed for every type except change tasks.
 */
package com.selvovo.connector.ptc.windchill;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;

public class WindchillArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope schemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		return true;
	}

	@Override
	protected boolean supportsCreateArtifact(ArtifactSchemaScope schemaScope) {
		return !isChangeTask(schemaScope);
	}

	@Override
	protected boolean supportsDeleteArtifact(ArtifactSchemaScope schemaScope) {
		return !isChangeTask(schemaScope);
	}

	private boolean isChangeTask(ArtifactSchemaScope schemaScope) {
		// This uses contains rather than equals, so any type id that includes
		// "WCTYPE|wt.change2.WTChangeActivity2" counts as a change task.
		return schemaScope.getAttributeChecked(WindchillArtifactSchemaScope.TYPE).getId()
				.contains(WindchillTypes.CHANGE_TASK.getFullyQualifiedTypeId());
	}
}
