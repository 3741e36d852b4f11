package com.selvovo.hub.artifactmodel;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.EntityDelta;

import java.util.stream.Collectors;

/**
 * A delta structure to represent changes made to an existing LogicalArtifact.
 * <p>
 * Allows comparison of an original artifact and an artifact that is a working copy of the original.
 * 
 */
public class LogicalArtifactDelta extends EntityDelta<LogicalArtifact> {
	private final LogicalArtifact original;

	/**
	 * Create a delta structure for the given {@link LogicalArtifact} and the original state.
	 * 
	 * @param artifact
	 *  the logical artifact that's being modified
	 * @param original
	 *  the original version of the artifact
	 */
	public static LogicalArtifactDelta create(LogicalArtifact artifact, LogicalArtifact original) {
		Preconditions.checkNotNull(artifact, "Must provide artifact");
		Preconditions.checkNotNull(original, "Must provide original");

		return new LogicalArtifactDelta(artifact, original);
	}

	/**
	 * Create a delta for the given artifact.
	 * <p>
	 * This will compare the given artifact to a newly created artifact. It assumes that the given artifact is being
	 * modified.
	 * 
	 * @param artifact the artifact being modified
	 * 
	 * @see ArtifactModel#createWorkingCopy()
	 */
	public static LogicalArtifactDelta create(LogicalArtifact artifact) {
		Preconditions.checkNotNull(artifact, "Must provide artifact");

		// With no original given, a fresh empty artifact from the same model is the baseline, so
		// every field that has a value shows up as changed.
		return create(artifact, artifact.getArtifactModel().createWorkingCopy().toLogicalArtifact());
	}

	private LogicalArtifactDelta(LogicalArtifact entity, LogicalArtifact original) {
		// we validate this in #create, do not allow null for original
		super(entity, original, false);

		// Check again here because the superclass is told that original must not be null.
		this.original = Preconditions.checkNotNull(original);
	}

	/**
	 * @return the original state of the artifact
	 */
	public LogicalArtifact getOriginalArtifact() {
		return original;
	}

	/**
	 * @return the working copy of the artifact
	 */
	public LogicalArtifact getArtifact() {
		return getEntity();
	}
	public LogicalWorklogsDelta getWorklogsDelta() {
		// Each call builds a new worklog delta from the current and original artifacts.
		return new LogicalWorklogsDelta(getArtifact(), getOriginalArtifact());
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(LogicalArtifactDelta.class)
				.add("changedFields", getChangedFields().stream().map(f -> f.logIdentity()).sorted().collect(Collectors.joining(", ")))
				.toString();
	}

}
