/*
 * Describes what change detection the Aha! artifact service can offer for a given artifact schema
 * scope.
 */
package com.selvovo.connector.aha;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.aha.schema.AhaFieldTemplates;

/**
 * Capabilities of the Aha! artifact service.
 */
public class AhaArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// The scope argument is never consulted, so any field built from the visibility template
		// is reported as not change-detectable in every scope.
		support.cannotDetectChangesForFieldWithFieldTemplate(AhaFieldTemplates.VISIBILITY);
	}
}
