/*
 * Reports two artifact-service capabilities as unsupported, whatever schema scope or search type
 * is passed.
 */
package com.selvovo.connector.qasymphony.qtestmanager;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;

public class QaSymphonyArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {
	/**
	 * Returns false for every schema scope, so stale-artifact detection is never advertised.
	 */
	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	/**
	 * Returns false for every scope and search type, so search results are never declared to be in
	 * modification order.
	 */
	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		return false;
	}
}
