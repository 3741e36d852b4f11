package com.selvovo.hub.state.transfer.imports;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;

/**
 * Stores, per integration and artifact handle, what to do when a stored artifact cannot be found.
 */
public interface MissingStoredArtifactStrategyStorageService {

	/**
	 * Meant to be used as a shortcut when the artifact may not exist.
	 *
	 * @param integration
	 *            the {@link Integration} the artifact is associated with.
	 * @param artifactHandle
	 *            the handle associated with the artifact in question.
	 * @return true if the strategy for this artifact is {@link MissingStoredArtifactStrategy#RETRIEVE}
	 */
	public boolean isRetrieveStrategy(Integration integration, ArtifactHandle artifactHandle);

	public void store(Integration integration, ArtifactHandle artifactHandle, MissingStoredArtifactStrategy strategy);

	/**
	 * Identifies options when processing a logical artifact and the stored artifact cannot be found.
	 *
	 */
	public enum MissingStoredArtifactStrategy {
		/**
		 * If the artifact cannot be found, treat it as a new artifact.
		 */
		TREAT_AS_NEW,
		/**
		 * If the artifact cannot be found, attempt to retrieve it from the remote system(s)
		 */
		RETRIEVE
	}

}
