package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.integration.route.RoutingFilter;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationRoutingFilterChecker {

	private final IntegrationSharedRoutingService integrationSharedRoutingService;
	private final ValueFormatterService valueFormatterService;

	@Inject
	SynchronizationRoutingFilterChecker(IntegrationSharedRoutingService integrationSharedRoutingService,
			ValueFormatterService valueFormatterService) {
		this.integrationSharedRoutingService = integrationSharedRoutingService;
		this.valueFormatterService = valueFormatterService;
	}

	/**
	 * @return true if the source artifact passes the routing filter as configured on the integration. Returns false if the
	 *         artifact is intended to be ignored (the strategy is "ignore") or if it matches the filter of an integration with
	 *         shared routing. Note that if the artifact simply does not match this integration's filter, and no other match is
	 *         found to share, an exception will be thrown.
	 * @throws NoMatchingRoutingFilterException
	 *             if the routing filter is not met and there is no matching filter on other integrations that share this
	 *             integration's container
	 */
	public boolean artifactPassesRoutingFilter(Integration integration, CollectionPair collectionPair,
			Artifact artifact,
			LogicalArtifact logicalArtifact) {
		final Optional<RoutingFilter> routingFilter = getRoutingFilter(collectionPair);
		// A pair with no routing or no routing filter accepts every artifact.
		if (!routingFilter.isPresent()) {
			return true;
		}
		if (routingFilter.get().getRoutingFilterPredicate().test(logicalArtifact)) {
			return true;
		}
		// Under IGNORE, a non-matching artifact is skipped silently and shared integrations are
		// never consulted.
		if (RoutingFilter.RoutingFilterNoMatchStrategy.IGNORE.equals(routingFilter.get().getNoMatchStrategy())) {
			return false;
		}
		// An artifact matching the filter of an integration sharing this integration's container is left to that integration.
		if (someIntegrationWithSharedRoutingMatches(integration, logicalArtifact)) {
			return false;
		}

		// Reached only when this filter fails, the strategy is not IGNORE, and no shared
		// integration's filter matches.
		String message = MessageFormat
				.format("Artifact \"{0}\" could not be processed as it did not meet any of the configured conditions on the Shared Container Mirroring page.",
						valueFormatterService.format(artifact));
		throw new NoMatchingRoutingFilterException(message);
	}

	private boolean someIntegrationWithSharedRoutingMatches(final Integration integration,
			final LogicalArtifact logicalArtifact) {
		return integrationSharedRoutingService.getIntegrationsWithSharedRouting(integration).stream()
				.map(Integration::getCollectionPairs)
				.flatMap(Collection::stream)
				.map(p -> getRoutingFilter(p))
				.flatMap(Optional::stream)
				.anyMatch(f -> f.getRoutingFilterPredicate().test(logicalArtifact));
	}

	private Optional<RoutingFilter> getRoutingFilter(CollectionPair collectionPair) {
		return collectionPair.getRouting().flatMap(Routing::getRoutingFilter);
	}

}
