/*
 * Loads the target artifact for a twinless update. When the update carries a comment, it uses the
 * retrieval that includes sub-entities; otherwise it uses the plain retrieval. Both branches pass
 * the same handle, collection, optional partition and integration, and return the source artifact
 * of what was retrieved.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.internal.hub.sync.services.SynchronizationArtifactRetriever;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateArtifactRetriever {

	private final SynchronizationArtifactRetriever synchronizationArtifactRetriever;

	@Inject
	TwinlessUpdateArtifactRetriever(SynchronizationArtifactRetriever synchronizationArtifactRetriever) {
		this.synchronizationArtifactRetriever = synchronizationArtifactRetriever;
	}

	public Artifact retrieveArtifact(Integration integration, ArtifactHandle targetHandle, String targetCollectionId,
			Optional<String> targetPartitionId, TwinlessUpdate twinlessUpdate) {

		// The only deciding input is whether a comment is present; the update's other contents do
		// not affect which retrieval is used.
		if (twinlessUpdate.getComment().isPresent()) {

			return synchronizationArtifactRetriever
					.retrieveArtifactWithSubEntities(targetHandle, targetCollectionId, targetPartitionId, integration)
					.getSourceArtifact();
		} else {
			return synchronizationArtifactRetriever
					.retrieveArtifact(targetHandle, targetCollectionId, targetPartitionId, integration)
					.getSourceArtifact();
		}
	}
}
