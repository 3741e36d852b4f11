/*
 * A contract for revision storage. compareWithStoredArtifact classifies an incoming artifact
 * against what is stored for an integration. The two store methods record revisions, one of them
 * tagged with a change-detection id.
 */
package com.selvovo.hub.artifact;

import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.integration.Integration;

import java.util.UUID;

/**
 * Stores revisions of artifacts and compares incoming artifacts with the stored ones.
 */
public interface ArtifactRevisionStorageService {
	/**
	 * The five outcomes of compareWithStoredArtifact: NEW, CHANGED and three distinct unchanged
	 * variants.
	 */
	enum CompareResult {
		CHANGED, UNCHANGED_FROM_SUCCESSFUL_SEARCH, UNCHANGED_FROM_ABORTED_SEARCH, UNCHANGED_AND_UNVISITED, NEW
	};

	CompareResult compareWithStoredArtifact(Integration integration, PartialArtifact constructedArtifact);

	void storeRevisionFromChangeDetection(Integration integration, PartialArtifact constructedArtifact,
			UUID changeDetectionId);

	void store(Integration integration, PartialArtifact constructedArtifact);
}
