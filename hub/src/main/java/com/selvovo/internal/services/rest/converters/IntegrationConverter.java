/*
 * Converts integrations between the REST model and the service model. Going to the service, the
 * REST fields are copied onto an integration builder, and collection pairs are validated and
 * converted against that same builder. The builder then generates collection pairs before it
 * creates the integration. Going to REST, a full form and a minimal form share the same scalar
 * fields, shared filters and behaviour override ids, and differ only in how collection pairs are
 * rendered. Left and right id collections are copied into new lists for the REST objects.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;
import com.selvovo.hub.integration.IntegrationBehaviourOverrideService;
import com.selvovo.hub.integration.IntegrationBuilder;
import com.selvovo.services.rest.model.RestCollectionPair;
import com.selvovo.services.rest.model.RestIntegration;
import com.selvovo.services.rest.model.RestMinimalCollectionPair;
import com.selvovo.services.rest.model.RestMinimalIntegration;
import com.selvovo.services.rest.model.RestSharedFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationConverter {

	private final IntegrationStyleConverter integrationStyleConverter;
	private final CollectionPairConverter collectionPairConverter;
	private final SharedFilterConverter sharedPredicateConverter;
	private final IntegrationBehaviourOverrideService integrationBehaviourOverrideService;

	@Inject
	IntegrationConverter(IntegrationStyleConverter integrationSyleConverter,
			CollectionPairConverter collectionPairConverter, SharedFilterConverter sharedPredicateConverter,
			IntegrationBehaviourOverrideService integrationBehaviourOverrideService) {
		this.integrationStyleConverter = integrationSyleConverter;
		this.collectionPairConverter = collectionPairConverter;
		this.sharedPredicateConverter = sharedPredicateConverter;
		this.integrationBehaviourOverrideService = integrationBehaviourOverrideService;
	}

	public Integration toIntegration(RestIntegration integration) {
		IntegrationBuilder builder = Integration.builder();
		marshalToIntegration(integration, builder);

		// generateCollectionPairs is called only after every REST field has been copied onto the
		// builder.
		return builder.generateCollectionPairs().create();
	}

	public RestIntegration toRestIntegration(Integration integration) {
		RestIntegration result = new RestIntegration();

		result.setId(integration.getId());
		result.setName(integration.getName());

		result.setEnabled(integration.isEnabled());
		result.setLeftCollectionIds(new ArrayList<>(integration.getLeftCollectionIds()));
		result.setRightCollectionIds(new ArrayList<>(integration.getRightCollectionIds()));
		result.setIntegrationStyle(integrationStyleConverter.toRestIntegrationStyle(integration.getIntegrationStyle()));
		result.setCollectionPairs(toRestCollectionPairs(integration.getCollectionPairs()));
		result.setSharedFilters(sharedPredicateConverter.toRest(integration.getSharedFilters()));
		// Overrides are sent as ids only. On the way in, marshalToIntegration resolves each id
		// back through the override service.
		result.setBehaviourOverrides(toRest(integration.getBehaviourOverrides()));
		return result;
	}

	public RestMinimalIntegration toRestMinimalIntegration(Integration integration) {
		RestMinimalIntegration result = new RestMinimalIntegration();

		result.setId(integration.getId());
		result.setName(integration.getName());

		result.setEnabled(integration.isEnabled());
		result.setLeftCollectionIds(new ArrayList<>(integration.getLeftCollectionIds()));
		result.setRightCollectionIds(new ArrayList<>(integration.getRightCollectionIds()));
		result.setIntegrationStyle(integrationStyleConverter.toRestIntegrationStyle(integration.getIntegrationStyle()));
		result.setCollectionPairs(toRestMinimalCollectionPairs(integration.getCollectionPairs()));
		result.setSharedFilters(sharedPredicateConverter.toRest(integration.getSharedFilters()));
		result.setBehaviourOverrides(toRest(integration.getBehaviourOverrides()));
		return result;
	}

	/**
	 * Null REST fields are simply not set on the builder, except enabled, which defaults to false.
	 */
	private void marshalToIntegration(RestIntegration integration, IntegrationBuilder builder) {
		builder.id(integration.getId());
		builder.name(integration.getName());
		builder.integrationStyle(
				integrationStyleConverter.toServiceIntegrationStyle(integration.getIntegrationStyle()));
		{
			Boolean enabled = integration.isEnabled();
			// Example: a request that omits enabled produces a disabled integration.
			builder.enabled(enabled == null ? false : enabled);
		}
		{
			List<String> leftCollectionIds = integration.getLeftCollectionIds();
			if (leftCollectionIds != null) {
				builder.leftCollectionIds(leftCollectionIds);
			}
		}
		{
			List<String> rightCollectionIds = integration.getRightCollectionIds();
			if (rightCollectionIds != null) {
				builder.rightCollectionIds(rightCollectionIds);
			}
		}
		builder.integrationStyle(
				integrationStyleConverter.toServiceIntegrationStyle(integration.getIntegrationStyle()));
		{
			List<RestCollectionPair> collectionPairs = integration.getCollectionPairs();
			if (collectionPairs != null) {
				// Pairs are converted after the left and right collection ids have been set on the
				// same builder, which the pair converter receives for each pair.
				builder.collectionPairs(toCollectionPairs(builder, collectionPairs));
			}
		}
		{
			List<RestSharedFilter> sharedPredicates = integration.getSharedFilters();
			if (sharedPredicates != null) {
				builder.sharedFilters(sharedPredicateConverter.toService(sharedPredicates));
			}
		}
		{
			List<String> behaviourOverrides = integration.getBehaviourOverrides();
			if (behaviourOverrides != null) {
				// Each id is resolved through the override service and collected into a set, so
				// ids that resolve to equal overrides collapse into a single entry.
				builder.behaviourOverrides(behaviourOverrides.stream()
						.map(id -> integrationBehaviourOverrideService.getOverrideWithId(id))
						.collect(Collectors.toSet()));
			}
		}
	}

	/**
	 * Each pair is validated immediately before it is converted, one at a time, and the results
	 * keep the request's order.
	 */
	private List<CollectionPair> toCollectionPairs(IntegrationBuilder builder,
			List<RestCollectionPair> restCollectionPairs) {
		return restCollectionPairs.stream()
				.map(pair -> {
					collectionPairConverter.validateRestCollectionPair(builder, pair);
					return collectionPairConverter
							.toCollectionPair(builder, pair);
				}).collect(Collectors.toList());
	}

	private List<RestCollectionPair> toRestCollectionPairs(List<CollectionPair> collectionPairs) {
		return collectionPairs.stream()
				.map(collectionPairConverter::toRestCollectionPair)
				.collect(Collectors.toList());
	}

	private List<RestMinimalCollectionPair> toRestMinimalCollectionPairs(List<CollectionPair> collectionPairs) {
		return collectionPairs.stream()
				.map(collectionPairConverter::toRestMinimalCollectionPair)
				.collect(Collectors.toList());
	}


	/**
	 * The ids follow the set's iteration order, which may differ from the order in which they were
	 * submitted.
	 */
	private List<String> toRest(Set<IntegrationBehaviourOverride> overrides) {
		return overrides.stream().map(IntegrationBehaviourOverride::getId).collect(Collectors.toList());
	}

}
