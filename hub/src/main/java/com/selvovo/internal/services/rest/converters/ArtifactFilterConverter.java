/*
 * Converts artifact filters between REST and service models. Predicates, collection-partition
 * filters and filter strategy are each handed to their own converter. A null REST filter
 * corresponds to an empty Optional on the service side, and the reverse holds too. Null REST lists
 * of predicates or partition filters become empty immutable lists, so the service filter never
 * holds a null list.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.CollectionPartitionArtifactFilter;
import com.selvovo.services.rest.model.RestArtifactFilter;
import com.selvovo.services.rest.model.RestArtifactFilterPredicate;
import com.selvovo.services.rest.model.RestCollectionPartitionArtifactFilter;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ArtifactFilterConverter {
	/**
	 * One converter per part of a filter; this class only assembles their results.
	 */
	private final ArtifactFilterPredicateConverter artifactFilterPredicateConverter;
	private final CollectionPartitionArtifactFilterConverter collectionPartitionArtifactFilterConverter;
	private final FilterStrategyConverter filterStrategyConverter;

	@Inject
	ArtifactFilterConverter(ArtifactFilterPredicateConverter artifactFilterPredicateConverter,
			CollectionPartitionArtifactFilterConverter collectionPartitionArtifactFilterConverter,
			FilterStrategyConverter filterStrategyConverter) {
		this.artifactFilterPredicateConverter = artifactFilterPredicateConverter;
		this.collectionPartitionArtifactFilterConverter = collectionPartitionArtifactFilterConverter;
		this.filterStrategyConverter = filterStrategyConverter;
	}

	/**
	 * Null input gives an empty Optional. Otherwise the filter is built from converted predicates,
	 * partition filters and strategy, and null lists are replaced by empty ones.
	 */
	public Optional<ArtifactFilter> toService(@Nullable RestArtifactFilter restFilter) {
		return Optional.ofNullable(restFilter)
				.map(filter -> new ArtifactFilter(toServicePredicates(filter.getPredicates()),
						toServiceCollectionPartitionFilters(filter.getCollectionPartitionArtifactFilters()),
						filterStrategyConverter.toService(filter.getFilterStrategy())));
	}

	/**
	 * Inverse of toService: an empty Optional gives null. The service filter's lists are passed to
	 * the converters without null checks.
	 */
	@Nullable
	public RestArtifactFilter toRest(Optional<ArtifactFilter> serviceFilter) {
		return serviceFilter
				.map(filter -> new RestArtifactFilter(
						artifactFilterPredicateConverter.convertListToRest(filter.getPredicates()),
						collectionPartitionArtifactFilterConverter.toRest(filter.getCollectionPartitionArtifactFilters()),
						filterStrategyConverter.toRest(filter.getFilterStrategy())))
				.orElse(null);
	}

	/**
	 * A null list gives an empty ImmutableList instead of calling the predicate converter.
	 */
	List<ArtifactFilterPredicate> toServicePredicates(@Nullable List<RestArtifactFilterPredicate> predicates) {
		return (List) Optional.ofNullable(predicates)
				.map(artifactFilterPredicateConverter::convertListToService)
				.orElse(ImmutableList.of());
	}

	/**
	 * As with predicates, a null list of partition filters gives an empty ImmutableList.
	 */
	private List<CollectionPartitionArtifactFilter> toServiceCollectionPartitionFilters(
			@Nullable List<RestCollectionPartitionArtifactFilter> collectionPartitionFilters) {
		return (List) Optional.ofNullable(collectionPartitionFilters)
				.map(collectionPartitionArtifactFilterConverter::toService)
				.orElse(ImmutableList.of());
	}

}
