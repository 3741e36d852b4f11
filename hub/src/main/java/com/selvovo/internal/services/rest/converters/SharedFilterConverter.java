/*
 * Converts lists of shared filters between REST and service forms one element at a time, keeping
 * input order. Collection ids pass through unchanged, and predicate lists are handed to
 * ArtifactFilterPredicateConverter.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.SharedFilter;
import com.selvovo.services.rest.model.RestSharedFilter;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SharedFilterConverter {

	private final ArtifactFilterPredicateConverter artifactFilterPredicateConverter;

	@Inject
	SharedFilterConverter(ArtifactFilterPredicateConverter artifactFilterPredicateConverter) {
		this.artifactFilterPredicateConverter = artifactFilterPredicateConverter;
	}

	/**
	 * An empty list yields an empty list. A null list throws NullPointerException when streamed.
	 */
	public List<SharedFilter> toService(List<RestSharedFilter> restSharedFilters) {
		return restSharedFilters.stream().map(this::toService).collect(Collectors.toList());
	}

	public List<RestSharedFilter> toRest(List<SharedFilter> serviceSharedFilters) {
		return serviceSharedFilters.stream().map(this::toRest).collect(Collectors.toList());
	}

	/**
	 * Collection ids are passed on as returned by the getter; only the predicates are converted.
	 */
	private SharedFilter toService(RestSharedFilter restSharedFilter) {
		return new SharedFilter(restSharedFilter.getCollectionIds(),
				artifactFilterPredicateConverter.convertListToService(restSharedFilter.getPredicates()));
	}

	/**
	 * Mirror of toService, with predicates converted by convertListToRest.
	 */
	private RestSharedFilter toRest(SharedFilter serviceSharedFilter) {
		return new RestSharedFilter(serviceSharedFilter.getCollectionIds(),
				artifactFilterPredicateConverter.convertListToRest(serviceSharedFilter.getPredicates()));
	}

}
