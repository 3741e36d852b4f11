package com.selvovo.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationArtifactService {
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	private final LogicalArtifactProvider logicalArtifactProvider;
	private final RouteTargetService routeTargetService;

	private static class CollectionAndPartitionPair {
		final RepositoryCollection collection;
		final CollectionPartition partition;
		final CollectionPair collectionPair;

		CollectionAndPartitionPair(RepositoryCollection collection, CollectionPartition partition,
				CollectionPair collectionPair) {
			this.collection = Preconditions.checkNotNull(collection);
			this.partition = Preconditions.checkNotNull(partition);
			this.collectionPair = Preconditions.checkNotNull(collectionPair);
		}
	}

	@Inject
	IntegrationArtifactService(RepositoryCollectionService repositoryCollectionService,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			LogicalArtifactProvider logicalArtifactProvider, RouteTargetService routeTargetService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
		this.logicalArtifactProvider = logicalArtifactProvider;
		this.routeTargetService = routeTargetService;
	}

	/**
	 * 
	 * @param integration
	 *            The integration to use for route computation
	 * @param artifact
	 *            The artifact to test
	 * @return true if artifact is found in any source collection of the
	 *         provided integration, and the artifact would also be routed to
	 *         some target collection
	 */
	public boolean isArtifactSourceOfIntegration(Integration integration, Artifact artifact) {
		return isArtifactSourceOfIntegration(integration, artifact, EntityFlowType.CREATE);
	}

	/**
	 * 
	 * @param integration
	 *            The integration to use for route computation
	 * @param artifact
	 *            The artifact to test
	 * @return true if artifact is found in any source collection of the
	 *         provided integration, passes the update filters, and the
	 *         artifact would also be routed to some target collection
	 */
	public boolean isArtifactUpdateSourceOfIntegration(Integration integration, Artifact artifact) {
		return isArtifactSourceOfIntegration(integration, artifact, EntityFlowType.UPDATE);
	}

	private boolean isArtifactSourceOfIntegration(Integration integration, Artifact artifact,
			EntityFlowType filterType) {
		// Only the first source partition that holds the artifact is used; no match means the
		// artifact is not a source of this integration.
		Optional<CollectionAndPartitionPair> pair = findSourcePartitionWithinIntegration(integration, artifact);
		if (!pair.isPresent()) {
			return false;
		}

		// A synthetic new-artifact event with an empty context is built only to ask the route
		// service where the artifact would go.
		ArtifactEvent artifactEvent = createArtifactNewEvent(pair.get(), artifact);
		LogicalArtifact logicalArtifact = logicalArtifactProvider.computeLogicalArtifactFromArtifact(artifact,
				pair.get().collection);
		CollectionPair collectionPair = pair.get().collectionPair;
		// Filtering is checked before routing, so a filtered-out artifact never reaches route
		// computation.
		if (!isIncludedByFilter(integration, pair.get(), logicalArtifact, collectionPair.getSourceCollectionId(),
				collectionPair.getTargetCollectionId(), filterType)) {
			return false;
		}

		try {
			return routeTargetService
					.getRouteTarget(artifactEvent, Optional.of(artifact), integration, logicalArtifact).isPresent();
		} catch (NoMatchingConditionalRouteException e) {
			return false;
		}
	}

	private boolean isIncludedByFilter(Integration integration, CollectionAndPartitionPair pair,
			LogicalArtifact logicalArtifact, String sourceCollectionId, String targetCollectionId,
			EntityFlowType filterType) {
		ArtifactFilterContext filterContext = new ArtifactFilterContext(integration, sourceCollectionId,
				targetCollectionId, filterType, Optional.of(pair.partition.getId()));
		// When filters are not to be applied, every artifact passes.
		if (!filterContext.shouldFiltersBeApplied()) {
			return true;
		}

		// An absent predicate also lets the artifact through.
		return filterContext.getFilterPredicate().map(predicate -> {
			return predicate.test(logicalArtifact);
		}).orElse(true);
	}

	/**
	 * Computes a {@link CollectionPartition} of a source collection that
	 * contains the given artifact and is involved in the given integration. If
	 * multiple partitions could contain the given artifact, the first one found
	 * is returned.
	 */
	private Optional<CollectionAndPartitionPair> findSourcePartitionWithinIntegration(Integration integration,
			Artifact artifact) {
		// Collection pairs are tried in order, and only their source collection is searched; the
		// first pair whose collection has a partition containing the artifact wins.
		return integration.getCollectionPairs().stream()
				.map(pair -> createCollectionAndPartitionPair(pair, artifact, pair::getSourceCollectionId))
				.flatMap(Optional::stream).findFirst();
	}

	private Optional<CollectionAndPartitionPair> createCollectionAndPartitionPair(CollectionPair pair,
			Artifact artifact, Supplier<String> collectionIdSupplier) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionIdSupplier.get());
		// Partitions are checked in the order the collection lists them, stopping at the first one
		// containing the artifact.
		return collection.getCollectionPartitionIds().stream().map(collectionPartitionService::retrieve)
				.filter(cp -> collectionPartitionArtifactService.inPartition(cp, artifact)).findFirst()
				.map(cp -> new CollectionAndPartitionPair(collection, cp, pair));
	}

	private ArtifactEvent createArtifactNewEvent(CollectionAndPartitionPair pair, Artifact artifact) {
		return ArtifactEvent.createNewEvent(HubContext.empty(), artifact.toHandle(), pair.collection.getId(),
				pair.partition.getId());
	}
}
