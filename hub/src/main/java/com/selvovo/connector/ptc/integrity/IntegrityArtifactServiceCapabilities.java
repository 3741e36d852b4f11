/*
 * Reports artifact-service capabilities by overriding hooks of the base operation. Revisions are
 * not resolved below one second. Search results can come back in modification order. Change
 * detection is declared unavailable for fields whose FVA property is true.
 */
package com.selvovo.connector.ptc.integrity;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldBuilders;

public class IntegrityArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		return true;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport changeDetectionSupportCollector) {
		changeDetectionSupportCollector.cannotDetectChangesForFieldWithFieldPropertyValue(
				IntegrityFieldBuilders.FVA, true);
	}

}
