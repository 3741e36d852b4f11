/*
 * Immutable holder for what the analytics handling of one artifact event needs: the logical
 * artifact, the event, the integration, the target collection and partition, and the collection
 * pair. Lombok generates an all-argument constructor and getters.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
@Getter
class AnalyticsContext {
	@NonNull
	private final LogicalArtifact logicalArtifact;
	/**
	 * The Optional itself must not be null; pass Optional.empty() when there is no artifact.
	 */
	@NonNull
	private final Optional<Artifact> artifact;
	@NonNull
	private final ArtifactEvent event;
	@NonNull
	private final Integration integration;
	@NonNull
	private final RepositoryCollection targetCollection;
	@NonNull
	private final CollectionPartition targetPartition;
	@NonNull
	private final CollectionPair pair;
}
