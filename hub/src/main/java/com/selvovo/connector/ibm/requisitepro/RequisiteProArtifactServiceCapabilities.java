/*
 * Reports the artifact service capabilities: stale artifact detection is never offered, and search
 * results come back in modification order for every schema scope except packages.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

public class RequisiteProArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		// Package scopes are excluded, so only requirement-type scopes report ordered search
		// results.
		return !RequisiteProTypes.isPackage(schemaScope);
	}

}
