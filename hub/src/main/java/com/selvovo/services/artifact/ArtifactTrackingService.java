/*
 * Declares per-integration tracking of artifact handles with a last-access time and an optional
 * installation repository id. It also supports removal, a membership check, and a visitor walk
 * over older handles.
 */
package com.selvovo.services.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;

import java.time.Instant;
import java.util.Optional;
import java.util.Set;

public interface ArtifactTrackingService {
	void store(Integration integration, ArtifactHandle artifactHandle, Instant lastAccessed,
			Optional<String> installationRepositoryId);

	/**
	 * The visitor's accept result decides whether the walk continues.
	 */
	void visitArtifactHandlesBefore(Integration integration, Instant maxTimestamp, Set<String> installationRepositoryIds,
			ArtifactHandleVisitor visitor);

	void remove(Integration integration, ArtifactHandle artifactHandle);

	boolean isTracked(Integration integration, ArtifactHandle artifactHandle);
}
