/*
 * Concrete ArtifactChange that is built only through the static create method, which passes the
 * source, target, change type and description to the parent unchanged.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactChangeDescription;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.Optional;

/**
 * Defines the change to an artifact.
 */
public class DefaultArtifactChange extends ArtifactChange {

	public static ArtifactChange create(
			Type type,
			Optional<ArtifactHandleWithSummary> sourceArtifact,
			ArtifactHandleWithSummary targetArtifact,
			Optional<ArtifactChangeDescription> description) {
		// Only the description Optional is checked here; an absent description must be passed as
		// Optional.empty() rather than null.
		Preconditions.checkNotNull(description, "Must provide a description");

		return new DefaultArtifactChange(sourceArtifact, targetArtifact, type, description);
	}

	private DefaultArtifactChange(Optional<ArtifactHandleWithSummary> sourceArtifact,
			ArtifactHandleWithSummary targetArtifact,
			Type type,
			Optional<ArtifactChangeDescription> description) {
		super(sourceArtifact, targetArtifact, type, description);
	}

}
