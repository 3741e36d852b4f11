package com.selvovo.services.artifact.event;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.artifact.StoredArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.mapping.statetransition.TransitionResult;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Trace logging for how artifact events are processed, from detected changes through applied
 * transitions.
 */
public interface ArtifactEventTraceService {

	/**
	 * Arguments may be null and are presumably substituted into the message.
	 */
	void logTraceProcessing(String message, @Nullable Object... args);

	void logUpdatedArtifact(ArtifactDelta update);

	/**
	 * Note: calling {@link ArtifactDelta#setTraceHierarchyDepth(int)} to traceHierarchyDepth DELEGATE or DO_NOTHING
	 * before this method is called may set the depth trace for the artifact that is the top of a newly created
	 * hierarchy.
	 */
	void logCreatedArtifact(ArtifactHandle createdArtifact, ArtifactDelta artifactCreate);

	/**
	 * Logs an attachment created on the given artifact.
	 */
	void logCreatedAttachment(Artifact artifact, Attachment attachment);

	/**
	 * Use this operation where {@link #logUpdatedArtifact(ArtifactDelta)} and
	 * {@link #logCreatedArtifact(ArtifactHandle, ArtifactDelta)} cannot be used.
	 */
	void trace(Artifact trace, String message);

	/**
	 * Logs information about changes within the given storedArtifactDelta.
	 */
	void logChangesDetected(StoredArtifactDelta storedArtifactDelta);

	/**
	 * Logs information about first-hand, logical artifact changes being pushed to other artifacts.
	 */
	void logModelChanges(LogicalArtifactDelta logicalArtifactDelta);

	/**
	 * Logs information about changes realized to other artifacts, as a result of changes to those artifacts.
	 */
	void logChangesApplied(ChangesAppliedTraceContext transitionTraceContext);

	/**
	 * Logs the outcome of a state transition.
	 */
	void logTransitionResult(TransitionResult transitionResult);

}
