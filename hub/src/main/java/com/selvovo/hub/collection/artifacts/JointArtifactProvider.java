/*
 * Fetches the artifact joined to an originating artifact for a joint id; CollectionArtifact caches
 * the Optional result per joint id.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.Artifact;

import java.util.Optional;

public interface JointArtifactProvider {
	Optional<Artifact> retrieveJointArtifactOnlyIncludingMappedFields(Artifact originating, String artifactJointId);
}
