package com.selvovo.connector.blueprint;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

/**
 * Advertise the service capabilities of the Blueprint Connector
 */
public class BlueprintArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {
	/**
	 * Search results are never returned in modification order
	 */
	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		// Callers cannot assume results arrive ordered by modification time and must order them
		// themselves if they need that.
		return false;
	}

}
