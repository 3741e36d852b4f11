/*
 * Converts lists of collection partition artifact filters between REST and service forms, element
 * by element and in the same order. Each filter's collection partition ids are passed across as
 * they are, and its predicate list is converted by ArtifactFilterPredicateConverter in the
 * matching direction.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.filter.CollectionPartitionArtifactFilter;
import com.selvovo.services.rest.model.RestCollectionPartitionArtifactFilter;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionArtifactFilterConverter {

	private final ArtifactFilterPredicateConverter artifactFilterPredicateConverter;

	@Inject
	CollectionPartitionArtifactFilterConverter(ArtifactFilterPredicateConverter artifactFilterPredicateConverter) {
		this.artifactFilterPredicateConverter = artifactFilterPredicateConverter;
	}

	/**
	 * A null list fails when stream is called on it; an empty list gives an empty list.
	 */
	public List<CollectionPartitionArtifactFilter> toService(List<RestCollectionPartitionArtifactFilter> restFilters) {
		return restFilters.stream().map(this::toService).collect(Collectors.toList());
	}

	/**
	 * Mirror of toService: it has the same order guarantee and the same handling of null and empty
	 * lists.
	 */
	public List<RestCollectionPartitionArtifactFilter> toRest(List<CollectionPartitionArtifactFilter> serviceFilters) {
		return serviceFilters.stream().map(this::toRest).collect(Collectors.toList());
	}

	private CollectionPartitionArtifactFilter toService(RestCollectionPartitionArtifactFilter rest) {
		return new CollectionPartitionArtifactFilter(
				rest.getCollectionPartitionIds(),
				artifactFilterPredicateConverter.convertListToService(
						rest.getPredicates()));
	}

	private RestCollectionPartitionArtifactFilter toRest(CollectionPartitionArtifactFilter service) {
		return new RestCollectionPartitionArtifactFilter(
				service.getCollectionPartitionIds(),
				artifactFilterPredicateConverter.convertListToRest(
						service.getPredicates()));
	}
}
