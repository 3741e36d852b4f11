/*
 * Finds the routes in a routing that have at least one equivalent route, using the predicate from
 * RouteEqualityService. One route per group of equivalents is reported: the earliest in list
 * order.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.Routing;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DuplicateRouteFinder {
	private final RouteEqualityService routeEqualityService;

	@Inject
	DuplicateRouteFinder(RouteEqualityService routeEquivalentService) {
		this.routeEqualityService = routeEquivalentService;
	}

	/**
	 * Trace with routes [A, B, A2, C, B2], where A2 matches A and B2 matches B. A is taken, A2 is
	 * found, A is recorded and A2 dropped. Then B is taken, B2 is found, B is recorded. Finally C
	 * has no match. The result is [A, B].
	 */
	public List<Route> findDuplicateRoutes(Routing routing) {
		final ImmutableList.Builder<Route> duplicates = ImmutableList.builder();
		// The routes are copied into a mutable list, because the loop removes from it.
		final List<Route> routes = new ArrayList<>(routing.getRoutes());
		while(!routes.isEmpty()) {
			Route potentialDuplicate = routes.remove(0);
			final List<Route> duplicatesOfRoute = findDuplicates(potentialDuplicate, routes);
			if (!duplicatesOfRoute.isEmpty()) {
				duplicates.add(potentialDuplicate);
				// removeAll matches by equals, so routes already reported as equivalent are never
				// examined again as candidates.
				routes.removeAll(duplicatesOfRoute);
			}
		}
		return duplicates.build();
	}

	private List<Route> findDuplicates(Route routeToFindDuplicatesOf, List<Route> potentialDuplicates) {
		return potentialDuplicates.stream()
				.filter(routeEqualityService.isEquivalentTo(routeToFindDuplicatesOf))
				.collect(Collectors.toList());
	}
}
