/*
 * Wraps a list of artifact models so it can be handed around as one fixed value.
 */
package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class BuiltInArtifactModels {
	private final List<ArtifactModel> models;

	public BuiltInArtifactModels(List<ArtifactModel> models) {
		// The copy is a snapshot, so later edits to the caller's list are not seen, and null
		// elements are rejected.
		this.models = ImmutableList.copyOf(Preconditions.checkNotNull(models, "must provide models"));
	}

	public List<ArtifactModel> getModels() {
		return models;
	}
}
