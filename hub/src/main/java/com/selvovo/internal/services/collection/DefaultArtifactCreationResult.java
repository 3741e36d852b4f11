/*
 * Plain concrete ArtifactCreationResult that passes the created artifact's handle and its deltas
 * straight to the parent constructor.
 */
package com.selvovo.internal.services.collection;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.services.collection.ArtifactCreationResult;

import java.util.List;

public class DefaultArtifactCreationResult extends ArtifactCreationResult {

	public DefaultArtifactCreationResult(ArtifactHandle artifactHandle, List<ArtifactDelta> artifactDeltas) {
		super(artifactHandle, artifactDeltas);
	}

}
