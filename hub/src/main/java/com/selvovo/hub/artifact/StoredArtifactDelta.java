/*
 * An immutable result of comparing a stored artifact with a retrieved one. It holds both artifacts
 * and the list of fields found to differ.
 */
package com.selvovo.hub.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;

import java.util.List;

public class StoredArtifactDelta {

	private final Artifact storedArtifact;
	private final Artifact retrievedArtifact;
	private final List<Field<?>> changedFields;

	/**
	 * changedFields is copied into an ImmutableList, so later changes to the caller's list are not
	 * seen. Guava's copy rejects null elements with NullPointerException.
	 */
	protected StoredArtifactDelta(Artifact storedArtifact, Artifact retrievedArtifact, List<Field<?>> changedFields) {
		this.storedArtifact = checkNotNull(storedArtifact);
		this.retrievedArtifact = checkNotNull(retrievedArtifact);
		this.changedFields = ImmutableList.copyOf(changedFields);
	}

	public List<Field<?>> getChangedFields() {
		return changedFields;
	}

	/**
	 * The stored side is exposed only through the Entity view.
	 */
	public Entity getStoredArtifact() {
		return storedArtifact;
	}

	public Artifact getRetrievedArtifact() {
		return retrievedArtifact;
	}
}
