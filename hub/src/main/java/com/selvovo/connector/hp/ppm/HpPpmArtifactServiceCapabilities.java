/*
 * Reports what the artifact service supports for a given artifact schema scope. Worklog fields are
 * excluded from change detection, revisions do not resolve below one second, and search results
 * are not returned in modification order. Artifact creation is allowed unless the type value of
 * the scope carries the ProjectRequest property.
 */
package com.selvovo.connector.hp.ppm;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;

public class HpPpmArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope ignored, ChangeDetectionSupport support) {
		/* Changes to worklog fields cannot be detected. */
		support.cannotDetectChangesForFieldsOfComponentType(Worklog.class);
	}

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope ignored) {
		return false;
	}

	@Override
	protected boolean supportsCreateArtifact(ArtifactSchemaScope artifactSchemaScope) {
		// Creation depends only on the artifact type, so every scope whose type has the
		// ProjectRequest property reports no create support.
		return !isProjectRequestType(artifactSchemaScope);
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope ignored1, SearchType ignored2) {
		return false;
	}

	private boolean isProjectRequestType(ArtifactSchemaScope artifactSchemaScope) {
		// The type is recognised by a property on its ValueWithLabel, not by comparing its id or
		// label.
		return getType(artifactSchemaScope).hasProperty("ProjectRequest");
	}

	private ValueWithLabel getType(ArtifactSchemaScope artifactSchemaScope) {
		// Reads the TYPE attribute of the scope through getAttributeChecked.
		return artifactSchemaScope.getAttributeChecked(ArtifactFields.TYPE);
	}
}
