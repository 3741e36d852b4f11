/*
 * Declares factory methods that build an ArtifactChange for creating, updating or associating
 * artifacts. The overloads differ in how the source artifact is given (an Optional, a
 * StoredArtifact, or none at all) and in whether a list of transitions is supplied. Creation takes
 * a list of deltas, while update takes a single delta.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactChange;

import java.util.List;
import java.util.Optional;

public interface ArtifactChangeService {

	public ArtifactChange createCreationChange(Optional<Artifact> sourceArtifact, Artifact targetArtifact,
			List<ArtifactDelta> changes);

	public ArtifactChange createCreationChange(Optional<Artifact> sourceArtifact, Artifact targetArtifact,
			List<ArtifactDelta> changes, List<Transition> transitions);

	public ArtifactChange createUpdateChange(Optional<Artifact> sourceArtifact, Artifact targetArtifact,
			ArtifactDelta change);

	public ArtifactChange createUpdateChange(Optional<Artifact> sourceArtifact, Artifact targetArtifact,
			ArtifactDelta change, List<Transition> transitions);

	public ArtifactChange createUpdateChange(StoredArtifact sourceArtifact, Artifact targetArtifact, ArtifactDelta change,
			List<Transition> transitions);

	public ArtifactChange createUpdateChangeWithoutSourceArtifact(Artifact targetArtifact, ArtifactDelta change,
			List<Transition> transitions);

	/**
	 * Unlike the other methods, this one takes no delta, only the target artifact and the child
	 * artifact.
	 */
	public ArtifactChange createAssociateChange(Artifact targetArtifact, Artifact childArtifact);
}
