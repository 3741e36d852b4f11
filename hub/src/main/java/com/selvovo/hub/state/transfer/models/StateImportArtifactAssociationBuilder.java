/*
 * Gathers handle entries one call at a time and turns them into a StateImportArtifactAssociation.
 * Each artifact call appends an entry after checking that its handle is not already present, and
 * create refuses fewer than two entries. The association copies the list, so this builder's later
 * additions do not affect associations it has already created.
 */
package com.selvovo.hub.state.transfer.models;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactmodel.LogicalArtifact;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public class StateImportArtifactAssociationBuilder {
	private final List<StateImportArtifactAssociation.ArtifactHandleWithArtifact> handles = new ArrayList<>();

	public StateImportArtifactAssociationBuilder artifact(ArtifactHandle handle, Optional<Artifact> artifact) {
		return artifact(handle, artifact, Optional.empty(), Optional.empty());
	}

	public StateImportArtifactAssociationBuilder artifact(@NonNull ArtifactHandle handle,
			@NonNull Optional<Artifact> artifact, @NonNull Optional<LogicalArtifact> logicalArtifact,
			@NonNull Optional<EnumSet<ProcessFlag>> processFlags) {

		// The scan compares every stored handle with equals, so each add costs time linear in the
		// entries so far. A repeated handle throws IllegalArgumentException and leaves the list
		// unchanged.
		Preconditions.checkArgument(!handles.stream().anyMatch((h) -> h.getHandle().equals(handle)),
				"Cannot add the same handle twice");

		handles.add(new StateImportArtifactAssociation.ArtifactHandleWithArtifact(handle, artifact, logicalArtifact,
				processFlags));
		return this;
	}

	public StateImportArtifactAssociation create() {
		// One or zero entries throw IllegalStateException; two handles are the minimum that can
		// form an association.
		Preconditions.checkState(handles.size() > 1, "Must provide at least two handles");
		return new StateImportArtifactAssociation(handles);
	}

	/* package */StateImportArtifactAssociationBuilder() {
	}
}
