/*
 * Holds a stored artifact, its retrieved counterpart and the fields that differ; the
 * package-private constructor keeps creation inside this package.
 */
package com.selvovo.internal.hub.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.StoredArtifactDelta;

import java.util.List;

public class DefaultStoredArtifactDelta extends StoredArtifactDelta {

	DefaultStoredArtifactDelta(Artifact storedArtifact, Artifact retrievedArtifact, List<Field<?>> changedFields) {
		super(storedArtifact, retrievedArtifact, changedFields);
	}

}
