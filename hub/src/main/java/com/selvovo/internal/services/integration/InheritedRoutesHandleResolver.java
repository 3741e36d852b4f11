/*
 * Works out which artifact handle an inherited route resolves to, starting from a source artifact
 * or, when there is none, from the source partition alone. The public entry first finds the
 * collection pair whose source collection encloses the source partition, then picks a branch. With
 * an artifact, it tries the stored association, then routing, and throws if neither a handle nor a
 * routed partition is found. Without one, it asks routing for a partition-level handle, then
 * checks for a route linking the whole source and target partitions. A HandleResolution result
 * keeps "settled, possibly with no handle" apart from "left for later".
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.services.integration.RoutedArtifactHandleAssociationService;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Encapsulates handle resolution needed for routed inheritance to handle cases where a resolution needs to be deferred.
 */
@Component
class InheritedRoutesHandleResolver {

	private final ArtifactAssociationStorageService associationService;
	private final RoutedArtifactHandleAssociationService routedArtifactHandleAssociationService;
	private final RepositoryCollectionService repositoryCollectionService;

	/**
	 * Two states: isResolved false means resolution is deferred and the handle is always empty;
	 * isResolved true with an empty handle means the answer is settled but no artifact is
	 * targeted. The constructor rejects a null Optional, so callers can read resolvedHandle
	 * without a null check.
	 */
	static class HandleResolution {

		static HandleResolution createResolved(Optional<ArtifactHandle> resolvedHandle) {
			return new HandleResolution(true, resolvedHandle);
		}

		static HandleResolution createUnresolved() {
			return new HandleResolution(false, Optional.<ArtifactHandle> empty());
		}

		final boolean isResolved;
		final Optional<ArtifactHandle> resolvedHandle;

		private HandleResolution(boolean isResolved, Optional<ArtifactHandle> resolvedHandle) {
			this.isResolved = isResolved;
			this.resolvedHandle = Preconditions.checkNotNull(resolvedHandle);
		}
	}

	@Inject
	InheritedRoutesHandleResolver(ArtifactAssociationStorageService associationService,
			RoutedArtifactHandleAssociationService routedArtifactHandleAssociationService,
			RepositoryCollectionService repositoryCollectionService) {
		this.associationService = associationService;
		this.routedArtifactHandleAssociationService = routedArtifactHandleAssociationService;
		this.repositoryCollectionService = repositoryCollectionService;
	}

	public HandleResolution resolveAssociatedArtifactHandle(Integration integration,
			Optional<Artifact> sourceArtifact, CollectionPartition sourcePartition,
			CollectionPartition targetPartition) {

		// The integration must hold a pair whose source is the collection enclosing
		// sourcePartition; otherwise getPair fails on the empty Optional.
		final CollectionPair pair = getPair(integration, sourcePartition);

		if (sourceArtifact.isPresent()) {
			// first try explicit association
			return resolveAssociatedArtifactHandleFromArtifact(integration, pair, sourceArtifact.get());
		} else {
			return resolveAssociatedArtifactHandleFromPartition(integration, pair, sourcePartition, targetPartition);
		}

	}

	private HandleResolution resolveAssociatedArtifactHandleFromArtifact(Integration integration, CollectionPair pair,
			Artifact artifact) {
		// Associations whose associated handle is flagged unmigrated are treated as absent, so
		// lookup falls through to routing.
		Optional<ArtifactHandle> associatedHandle = associationService
				.retrieve(integration, artifact.toHandle())
				.filter(artifactAssociation -> !artifactAssociation.isAssociatedHandleUnmigrated())
				.map(ArtifactAssociation::getAssociatedHandle);

		// If no explicit association, try route based attribute inheritance
		if (!associatedHandle.isPresent()) {
			associatedHandle = routedArtifactHandleAssociationService.findHandleAssociatedWithHandleViaRouting(
					integration, pair, artifact.toHandle());
		}

		// A routed partition association is enough to avoid the exception; the artifact then
		// resolves to an empty handle, meaning it maps to a partition rather than a specific
		// artifact.
		if (!associatedHandle.isPresent() && !isAssociatedWithPartition(integration, pair, artifact.toHandle())) {
			throw new NoAssociatedHandleException(artifact);
		}

		return HandleResolution.createResolved(associatedHandle);
	}

	private boolean isAssociatedWithPartition(Integration integration, CollectionPair pair, ArtifactHandle sourceHandle) {
		return routedArtifactHandleAssociationService
				.findPartitionAssociatedWithHandleViaRouting(integration, pair, sourceHandle).isPresent();
	}

	private HandleResolution resolveAssociatedArtifactHandleFromPartition(Integration integration, CollectionPair pair,
			CollectionPartition sourcePartition, CollectionPartition targetPartition) {

		final Optional<ArtifactHandle> handleResolvedFromPartition = routedArtifactHandleAssociationService
				.findHandleAssociatedWithPartitionViaRouting(integration, pair, sourcePartition);

		// Unresolved is returned only when routing yields no handle and no direct
		// partition-to-partition route exists; a direct route gives a resolved result with an
		// empty handle.
		if (!handleResolvedFromPartition.isPresent() && !hasProjectToProjectRoute(integration, sourcePartition, targetPartition)) {
			return HandleResolution.createUnresolved();
		}
		return HandleResolution.createResolved(handleResolvedFromPartition);
	}

	/**
	 * Recomputes the pair from sourcePartition. An integration pair without routing yields an
	 * empty route list, so the answer is false. A single route must carry both a matching source
	 * entry and a matching target entry.
	 */
	private boolean hasProjectToProjectRoute(Integration integration, CollectionPartition sourcePartition, CollectionPartition targetPartition) {
		return getPair(integration, sourcePartition).getRouting()
			.map(Routing::getRoutes)
				.orElseGet(ImmutableList::of)
				.stream()
				.filter(hasPartitionRouteSource(sourcePartition))
				.anyMatch(hasPartitionRouteTarget(targetPartition));
	}

	/**
	 * A source entry counts only if it names this partition and has no container attributes. For
	 * example, an entry for the partition with attributes [x] does not match, while the same entry
	 * with [] does.
	 */
	private Predicate<Route> hasPartitionRouteSource(CollectionPartition sourcePartition) {
		return route -> route
				.getRouteSources()
				.stream()
				.filter(rs -> rs.getCollectionPartitionId().equals(sourcePartition.getId()))
				.map(RouteSource::getContainerAttributes)
				.anyMatch(List::isEmpty);
	}

	/**
	 * Mirrors the source check: the target entry must name targetPartition and have an empty
	 * container attribute list.
	 */
	private Predicate<Route> hasPartitionRouteTarget(CollectionPartition targetPartition) {
		return route -> route
				.getRouteTargets()
				.stream()
				.filter(rt -> rt.getCollectionPartitionId().equals(targetPartition.getId()))
				.map(RouteTarget::getContainerAttributes)
				.anyMatch(List::isEmpty);
	}

	private CollectionPair getPair(Integration integration, CollectionPartition sourcePartition) {
		final RepositoryCollection sourceCollection = repositoryCollectionService
				.findEnclosingCollectionChecked(sourcePartition.getId());
		final CollectionPair pair = integration.getCollectionPairs().stream()
				.filter(p -> sourceCollection.getId().equals(p.getSourceCollectionId())).findFirst().get();
		return pair;
	}
}
