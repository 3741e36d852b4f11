/*
 * A storage contract scoped by integration: every operation takes an Integration together with the
 * handle or page bounds. Besides artifact content, each stored entry carries a set of ProcessFlag
 * values that are read, added and removed through separate calls.
 */
package com.selvovo.hub.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;

import java.util.EnumSet;
import java.util.Optional;

public interface ArtifactStorageService {

	/**
	 * Retrieve the stored version of an artifact matching the given {@link ArtifactHandle}.
	 */
	Optional<LogicalArtifact> retrieveLogicalArtifact(Integration integration, ArtifactHandle artifactHandle);

	/**
	 * Returns the stored form wrapped as a StoredArtifact. ArtifactHubContextService calls this
	 * once per integration and compares modification dates.
	 */
	Optional<StoredArtifact> retrieveArtifact(Integration integration, ArtifactHandle artifactHandle);

	void store(Integration integration, Artifact artifact, LogicalArtifact logicalArtifact);

	void delete(Integration integration, ArtifactHandle artifactHandle);

	/**
	 * Pages through one integration's stored artifacts, starting at first and returning up to
	 * count.
	 */
	Page<StoredArtifact> list(Integration integration, int first, int count);

	EnumSet<ProcessFlag> retrieveProcessFlags(Integration integration, ArtifactHandle artifactHandle);

	/**
	 * The separate initialFlag parameter before the varargs forces callers to pass at least one
	 * flag.
	 */
	void addProcessFlags(Integration integration, ArtifactHandle artifactHandle, ProcessFlag initialFlag,
			ProcessFlag... furtherFlags);

	void removeProcessFlags(Integration integration, ArtifactHandle artifactHandle, ProcessFlag initialFlag,
			ProcessFlag... furtherFlags);

}
