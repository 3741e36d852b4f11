package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.Optional;

public interface ActivityErrorFilterArtifactHandleWithSummaryProvider {
	/**
	 * Calculate an ArtifactHandleWithSummary from a serialized version of an ArtifactHandle filter.
	 * 
	 * @param serializedArtifactHandleFilter
	 *            A serialized ArtifactHandle
	 * @param originatingActivityEventArtifactHandle
	 *            The ArtifactHandle of the event triggering the activity error
	 * @return An ArtifactHandleWithSummary reflecting the context evaluated based upon the originating activity
	 *         artifact handle
	 */
	public Optional<ArtifactHandleWithSummary> getHandleWithSummary(String serializedArtifactHandleFilter,
	        ArtifactHandle originatingActivityEventArtifactHandle);
}
