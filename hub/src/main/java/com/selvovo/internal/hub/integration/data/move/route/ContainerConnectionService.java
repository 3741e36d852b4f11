/*
 * Probes whether a collection partition's containment hierarchy is reachable by trying two real
 * operations and turning any failure into false. The first probe lists the partition's children
 * with an empty list and no optional value. The second looks up the partition's cached exemplar
 * artifact and retrieves it with only the summary standard field. The results of both calls are
 * discarded; only whether they throw matters.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainerLinkService;
import com.selvovo.hub.repository.artifact.ArtifactProvider;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Service that determines whether there is access to the containment hierarchy.
 */
@Component
public class ContainerConnectionService {

	private final ExemplarArtifactCachingService exemplarArtifactCachingService;
	private final CollectionPartitionContainerLinkService collectionPartitionContainerLinkService;
	private final ArtifactProvider artifactProvider;

	@Inject
	ContainerConnectionService(ExemplarArtifactCachingService exemplarArtifactCachingService,
			CollectionPartitionContainerLinkService collectionPartitionContainerLinkService,
			ArtifactProvider artifactProvider) {
		this.exemplarArtifactCachingService = exemplarArtifactCachingService;
		this.collectionPartitionContainerLinkService = collectionPartitionContainerLinkService;
		this.artifactProvider = artifactProvider;
	}

	/**
	 * Check if the containment hierarchy can be accessed for a given {@link CollectionPartition}.
	 * @param partition the partition to check
	 * @return true if the containment hierarchy can be accessed for <code>partition</code>, false otherwise
	 */
	public boolean canAccessContainmentHierarchyInPartition(CollectionPartition partition) {
		// The && short-circuits, so if listing children fails, the artifact retrieval is never
		// attempted.
		return canListChildren(partition)
				&& canRetrieveArtifact(partition);
	}

	private boolean canListChildren(CollectionPartition partition) {
		return canBeExecutedWithoutExceptions(() ->
				collectionPartitionContainerLinkService.listChildren(
						partition, ImmutableList.of(), Optional.empty()));
	}

	private boolean canRetrieveArtifact(CollectionPartition partition) {
		// The exemplar lookup sits inside the lambda, so an exception from the cache counts as no
		// access, just as a failed retrieval does.
		return canBeExecutedWithoutExceptions(() ->
				retrieveArtifactWithOnlySummary(exemplarArtifactCachingService.get(partition).toHandle()));
	}

	private Artifact retrieveArtifactWithOnlySummary(ArtifactHandle handle) {
		// Only the SUMMARY standard field is requested, because the artifact's content is never
		// used; the call only has to succeed.
		return artifactProvider.retrieveArtifactWithStandardFields(handle, StandardFields.SUMMARY);
	}

	/**
	 * Catches Exception but not Error, so an Error thrown by a probe still propagates to the
	 * caller.
	 */
	private boolean canBeExecutedWithoutExceptions(Runnable runnable) {
		try {
			runnable.run();
			return true;
		} catch(Exception e) {
			return false;
		}
	}
}
