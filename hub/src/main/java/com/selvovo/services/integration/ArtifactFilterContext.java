/*
 * Builds the artifact filter for one source-to-target collection flow of an integration and
 * decides whether that filter applies. Predicates come from three places: the pair's configured
 * artifact filter, the first shared filter that covers both collection ids, and the partition
 * filters that match the optional partition id. getFilterPredicate concatenates them in that order
 * and joins them into one AND predicate. shouldFiltersBeApplied combines the pair filter's
 * strategy with the flow type. All state is fixed at construction, and the pair filter is looked
 * up again on every call.
 */
package com.selvovo.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableList.toImmutableList;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.SharedFilter;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.CollectionPartitionArtifactFilter;

import java.util.List;
import java.util.Optional;

public class ArtifactFilterContext {

	private final Integration integration;
	private final String sourceCollectionId;
	private final String targetCollectionId;
	private final EntityFlowType entityFlowType;
	private final Optional<String> collectionPartitionId;

	public ArtifactFilterContext(Integration integration, String sourceCollectionId, String targetCollectionId,
			EntityFlowType entityFlowType, Optional<String> collectionPartitionId) {
		this.integration = checkNotNull(integration, "Must provide an integration");
		this.sourceCollectionId = checkNotNull(sourceCollectionId, "Must provide a sourceCollectionId");
		this.targetCollectionId = checkNotNull(targetCollectionId, "Must provide a targetCollectionId");
		this.entityFlowType = checkNotNull(entityFlowType, "Must provide an entityFlowType");
		// The partition id may be absent, but the Optional wrapper itself must not be null; an
		// absent id means no partition-based predicates are collected.
		this.collectionPartitionId = checkNotNull(collectionPartitionId, "Must provide a collectionPartitionId");
	}
	
	
	public Optional<ArtifactFilterPredicate> getFilterPredicate() {
		List<ArtifactFilterPredicate> filterPredicates = ImmutableList.<ArtifactFilterPredicate>builder()
				.addAll(findFilterPredicates())
				.addAll(findSharedPredicates())
				.addAll(findCollectionPartitionBasedPredicates())
				.build();
		
		// This list is empty when the pair has no filter, no shared filter covers both collections
		// and no partition filter matches; callers then get no predicate rather than an empty AND.
		if (filterPredicates.isEmpty()) {
			return Optional.empty();
		}
		
		return Optional.of(ArtifactFilterPredicate.createAndFilterPredicate(filterPredicates));
	}
	
	
	/**
	 * Cases: strategy ALWAYS gives true for both flow types; CREATION_ONLY gives true only for
	 * CREATE; any other strategy gives false. With no artifact filter on the pair, the result
	 * falls back to true for CREATE and false for UPDATE.
	 */
	public boolean shouldFiltersBeApplied() {
		return getArtifactFilter()
				.map(ArtifactFilter::getFilterStrategy)
				.map(filterStrategy -> {
					if (ArtifactFilter.FilterStrategy.ALWAYS == filterStrategy) {
						return true;
					}
					return ArtifactFilter.FilterStrategy.CREATION_ONLY == filterStrategy && entityFlowType == EntityFlowType.CREATE;
				})
				.orElse(entityFlowType == EntityFlowType.CREATE);
	}
	
	
	private List<ArtifactFilterPredicate> findFilterPredicates() {
		return getArtifactFilter()
				.map(ArtifactFilter::getPredicates)
				.orElseGet(() -> ImmutableList.of());
	}
	
	
	/**
	 * Only the first shared filter, in the integration's order, whose collection ids include both
	 * ids contributes; later matching shared filters are ignored.
	 */
	private List<ArtifactFilterPredicate> findSharedPredicates() {
		return integration.getSharedFilters()
				.stream()
				.filter(this::containsSourceAndTargetIds).findFirst()
				.map(SharedFilter::getPredicates)
				.orElseGet(() -> ImmutableList.of());
	}


	private boolean containsSourceAndTargetIds(SharedFilter sharedFilter) {
		// Order does not matter, so a shared filter listing target, source and another id also
		// matches; if source and target ids are equal, the set has one element.
		return sharedFilter.getCollectionIds().containsAll(ImmutableSet.of(sourceCollectionId, targetCollectionId));
	}
	
	
	private List<ArtifactFilterPredicate> findCollectionPartitionBasedPredicates() {
		return getArtifactFilter()
				.map(this::filterCollectionPartitionBasedPredicates)
				.orElseGet(() -> ImmutableList.of());
	}


	/**
	 * Shared by shouldFiltersBeApplied and two predicate finders, so one getFilterPredicate call
	 * resolves the pair twice.
	 */
	private Optional<ArtifactFilter> getArtifactFilter() {
		return integration
				.getPair(sourceCollectionId, targetCollectionId)
				.getArtifactFilter();
	}


	/**
	 * Every partition filter that lists the partition id contributes, with predicates flattened in
	 * list order; two matching filters with two predicates each add four.
	 */
	private List<ArtifactFilterPredicate> filterCollectionPartitionBasedPredicates(ArtifactFilter filter) {
		return filter
				.getCollectionPartitionArtifactFilters()
				.stream()
				.filter(this::isCollectionPartitionIdFiltered)
				.flatMap(filtered -> filtered.getPredicates().stream())
				.collect(toImmutableList());
	}


	private boolean isCollectionPartitionIdFiltered(CollectionPartitionArtifactFilter filter) {
		// False whenever no partition id was given.
		return collectionPartitionId.filter(filter.getCollectionPartitionIds()::contains).isPresent();
	}
	
}
