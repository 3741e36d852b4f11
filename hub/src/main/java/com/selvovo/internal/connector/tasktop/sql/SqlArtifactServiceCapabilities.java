/*
 * Tells the artifact framework that SQL search results never come back in modification order,
 * whatever the schema scope or search type.
 */
package com.selvovo.internal.connector.tasktop.sql;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

/**
 * Standard Connector capabilities.
 */
public class SqlArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		return false;
	}
}
