package com.selvovo.hub.repository.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;

import java.util.Optional;
import java.util.Set;

/**
 * 
 * Provides access to a set of ArtifactHandleWithSummarys stored in this instance.
 *
 */
public interface ArtifactHandleWithSummaryStorageService {
	/**
	 * Store an artifact handle with summary in this instance, but not for long term retrieval.
	 * 
	 * @param handleWithSummary
	 *            the handle with summary to store
	 */
	void storeTemporarily(ArtifactHandleWithSummary handleWithSummary);

	/**
	 * Empty when nothing is stored for the handle.
	 */
	Optional<ArtifactHandleWithSummary> retrieve(ArtifactHandle artifactHandle);

	/**
	 * Remove any artifact handle with summaries in this instance for the given artifacts.
	 * 
	 * @param artifactHandles
	 *            the handles of the artifacts
	 */
	void remove(Set<ArtifactHandle> artifactHandles);

	/**
	 * Remove any artifact handle with summaries in this instance for the given repository.
	 * 
	 * @param artifactRepository
	 *            the repository
	 */
	void removeByRepository(ArtifactRepository artifactRepository);
}
