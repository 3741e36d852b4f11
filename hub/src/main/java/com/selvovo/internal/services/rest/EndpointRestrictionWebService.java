/*
 * Answers, for a batch of integrations described only by ids, whether each one's collection pairs
 * satisfy the endpoint restrictions. Each entry in the POST body carries an integration id and its
 * source and target collection id pairs. Every pair is validated, its two collections are
 * retrieved through CollectionService, and they are passed to EndpointRestrictionService. The
 * response maps each integration id to true only if all of its pairs pass.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.integration.license.EndpointRestrictionService;
import com.selvovo.internal.services.rest.model.RestCollectionPairIds;
import com.selvovo.internal.services.rest.model.RestIntegrationCollectionPairIds;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/endpoint-restrictions")
public class EndpointRestrictionWebService {

	public static final String BASE_PATH = "/api/endpoint-restrictions";

	private final EndpointRestrictionService endpointRestrictionService;
	private final CollectionService collectionService;

	@Inject
	public EndpointRestrictionWebService(EndpointRestrictionService endpointRestrictionService,
			CollectionService collectionService) {
		this.collectionService = collectionService;
		this.endpointRestrictionService = endpointRestrictionService;
	}

	@PostMapping("/satisfies-endpoint-restrictions")
	public Map<String, Boolean> satisfiesEndpointRestrictions(
			@RequestBody List<RestIntegrationCollectionPairIds> shallowIntegrationCollectionPairs) {
		// Collectors.toMap throws IllegalStateException when two entries share an id, so ids
		// within one request must be distinct.
		return shallowIntegrationCollectionPairs.stream().collect(
				Collectors.toMap(i -> i.getId(), this::satisfiesRestriction));
	}

	private boolean satisfiesRestriction(RestIntegrationCollectionPairIds integrationCollectionPairIds) {

		// Stops at the first failing pair; an integration with no pairs yields true.
		for (RestCollectionPairIds pair : integrationCollectionPairIds.getCollectionPairIds()) {
			validateCollectionPair(pair);

			Collection collection1 = toCollection(Preconditions.checkNotNull(pair.getSourceId()));
			Collection collection2 = toCollection(Preconditions.checkNotNull(pair.getTargetId()));

			if (!endpointRestrictionService.satisfiesEndpointRestrictions(collection1, collection2)) {
				return false;
			}
		}
		return true;
	}

	private void validateCollectionPair(RestCollectionPairIds collectionPair) {
		// Rejects a pair with a null or empty id before any collection is looked up.
		WebServicePreconditions.validateNotNullOrEmpty(collectionPair.getSourceId(),
				"Integration must have source collection defined.");
		WebServicePreconditions.validateNotNullOrEmpty(collectionPair.getTargetId(),
				"Integration must have target collection defined.");
	}

	private Collection toCollection(String collectionId) {
		return collectionService.retrieve(collectionId);
	}

}
