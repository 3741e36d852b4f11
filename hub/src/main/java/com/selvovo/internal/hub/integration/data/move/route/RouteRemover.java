/*
 * Removes requested routes from an integration and saves the result through IntegrationService.
 * The integration is read as one left and one right collection. The left-to-right pair is filtered
 * with the left-to-right list and the right-to-left pair with the other list. Each pair keeps a
 * copy of its routing holding only the routes that no request route is equivalent to.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.Routing;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RouteRemover {

	private final IntegrationService integrationService;
	private final RouteEqualityService routeEqualityService;

	@Inject
	RouteRemover(IntegrationService integrationService, RouteEqualityService routeEqualityService) {
		this.integrationService = integrationService;
		this.routeEqualityService = routeEqualityService;
	}

	public void removeRoutes(Integration integration, List<Route> leftToRightRoutes, List<Route> rightToLeftRoutes) {
		// Only the first id on each side is used, and an empty id list makes get(0) throw.
		String leftCollectionId = integration.getLeftCollectionIds().get(0);
		String rightCollectionId = integration.getRightCollectionIds().get(0);

		CollectionPair leftToRightPair = integration.getPair(leftCollectionId, rightCollectionId);
		CollectionPair updatedLeftToRightPair = leftToRightPair.copy()
				.routing(leftToRightPair.getRouting().map(
						routing -> copyRemovingRoutes(routing, leftToRightRoutes)))
				.create();

		CollectionPair rightToLeftPair = integration.getPair(rightCollectionId, leftCollectionId);
		CollectionPair updatedRightToLeftPair = rightToLeftPair.copy()
				.routing(rightToLeftPair.getRouting().map(
						routing -> copyRemovingRoutes(routing, rightToLeftRoutes)))
				.create();

		// The saved copy holds exactly these two pairs, replacing whatever collectionPairs the
		// integration had before.
		integrationService.update(integration.copy()
				.collectionPairs(ImmutableList.of(updatedLeftToRightPair, updatedRightToLeftPair))
				.create());
	}

	private Routing copyRemovingRoutes(Routing original, List<Route> routesToRemove) {
		List<Route> remainingRoutes = original.getRoutes().stream()
				.filter(shouldKeep(routesToRemove))
				.collect(Collectors.toList());
		return original.copy()
				.routes(remainingRoutes)
				.create();
	}

	private Predicate<Route> shouldKeep(List<Route> routesToRemove) {
		// Removal is by equivalence, not identity: one request route drops every stored route
		// equivalent to it, and an empty removal list keeps all routes.
		return route -> routesToRemove.stream()
				.noneMatch(routeEqualityService.isEquivalentTo(route));
	}
}
