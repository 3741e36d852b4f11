/*
 * Holds the combined outcome of a twinless update: the artifact from the last step, the merged
 * delta, every transition performed and the first exception met. All values are fixed at
 * construction; the constructor null-checks each one, and ImmutableList.copyOf copies the
 * transitions and rejects null elements.
 */
package com.selvovo.internal.hub.sync.twinless;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.types.Transition;

import java.util.List;
import java.util.Optional;

/*
 * Bean encapsulating the output of a twinless update
 */
public class TwinlessUpdateResult {
	private final Artifact updatedArtifact;
	private final ArtifactDelta appliedDelta;
	private final List<Transition> transitionsPerformed;
	private final Optional<Exception> encounteredException;

	TwinlessUpdateResult(Artifact updatedArtifact, ArtifactDelta appliedDelta, List<Transition> transitionsPerformed,
			Optional<Exception> encounteredException) {
		super();
		this.updatedArtifact = Preconditions.checkNotNull(updatedArtifact);
		this.appliedDelta = Preconditions.checkNotNull(appliedDelta);
		this.transitionsPerformed = ImmutableList.copyOf(transitionsPerformed);
		this.encounteredException = Preconditions.checkNotNull(encounteredException);
	}

	public Artifact getUpdatedArtifact() {
		return updatedArtifact;
	}

	public ArtifactDelta getAppliedDelta() {
		return appliedDelta;
	}

	public List<Transition> getTransitionsPerformed() {
		return transitionsPerformed;
	}

	public Optional<Exception> getEncounteredException() {
		return encounteredException;
	}

	/**
	 * True when the delta has changes or at least one transition ran; an exception alone counts as
	 * no change.
	 */
	public boolean appliedSomeChanges() {
		return !appliedDelta.isEmpty() || !transitionsPerformed.isEmpty();
	}
}
