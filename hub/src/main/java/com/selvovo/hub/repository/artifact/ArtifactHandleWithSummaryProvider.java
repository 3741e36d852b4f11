package com.selvovo.hub.repository.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;

/**
 * A provider for an ArtifactHandleWithSummary. That is, given an ArtifactHandle, provide an
 * ArtifactHandleWithSummary.
 */
public interface ArtifactHandleWithSummaryProvider {
	/**
	 * Throws ArtifactNotFoundException when the handle refers to no artifact.
	 */
	ArtifactHandleWithSummary getHandleWithSummary(ArtifactHandle artifactHandle) throws ArtifactNotFoundException;
}
