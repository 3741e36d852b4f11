/*
 * Immutable value describing one change to a target artifact. It holds an optional source
 * artifact, a kind (create, update or associate) and an optional field-level description. The
 * constructor rejects null for every argument, and toString leaves out the description.
 */
package com.selvovo.hub.artifactevent;

import static com.google.common.base.MoreObjects.toStringHelper;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactChange {

	public static enum Type {
		CREATE, UPDATE, ASSOCIATE
	}

	private final Optional<ArtifactHandleWithSummary> sourceArtifact;
	private final ArtifactHandleWithSummary targetArtifact;
	private final Type type;
	/**
	 * Kept unwrapped, with null standing for absent, and getDescription wraps it again on each
	 * call.
	 */
	@Nullable
	private final ArtifactChangeDescription description;

	public Optional<ArtifactHandleWithSummary> getSourceArtifact() {
		return sourceArtifact;
	}

	public ArtifactHandleWithSummary getTargetArtifact() {
		return targetArtifact;
	}

	public Type getType() {
		return type;
	}

	public Optional<ArtifactChangeDescription> getDescription() {
		return Optional.ofNullable(description);
	}

	protected ArtifactChange(Optional<ArtifactHandleWithSummary> sourceArtifact,
	        ArtifactHandleWithSummary targetArtifact, Type type, Optional<ArtifactChangeDescription> description) {
		this.sourceArtifact = checkNotNull(sourceArtifact, "Must provide sourceArtifact");
		this.targetArtifact = checkNotNull(targetArtifact, "Must provide targetArtifact");
		// checkNotNull guards the Optional itself, so the caller must pass Optional.empty() rather
		// than null; an empty Optional is stored as null.
		this.description = checkNotNull(description, "Must provide description").orElse(null);
		this.type = checkNotNull(type, "Must provide type");
	}

	@Override
	public String toString() {
		return toStringHelper(ArtifactChange.class).add("sourceArtifact", sourceArtifact)
		        .add("targetArtifact", targetArtifact).add("type", type).toString();
	}
}
