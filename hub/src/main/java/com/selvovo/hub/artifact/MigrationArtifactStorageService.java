/*
 * A store operation used in migration that, unlike ArtifactStorageService.store, takes the
 * artifact handle explicitly alongside the artifact and its logical form.
 */
package com.selvovo.hub.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.Integration;

public interface MigrationArtifactStorageService {

	void store(Integration integration, ArtifactHandle artifactHandle, Artifact artifact,
			LogicalArtifact logicalArtifact);
}
