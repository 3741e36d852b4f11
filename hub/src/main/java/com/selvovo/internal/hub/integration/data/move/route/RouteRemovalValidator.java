/*
 * Rejects a route move when the source integration still holds a route endpoint equivalent to one
 * named in the request. The request's left-to-right and right-to-left routes are flattened into
 * one endpoint list. Every endpoint of every route on the given integration is then checked
 * against that list with RouteEqualityService, and a single match throws the validation exception.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.collect.Streams;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.data.move.route.MoveRoutesRequest;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RouteRemovalValidator {

	private final RouteEqualityService routeEqualityService;

	@Inject
	RouteRemovalValidator(RouteEqualityService routeEqualityService) {
		this.routeEqualityService = routeEqualityService;
	}

	public void validateAllMovedRouteSourceAndTargetsMovedFromSourceIntegration(
			Integration sourceIntegration, MoveRoutesRequest moveRouteRequest) {
		// An empty request yields no endpoints, so the check passes whatever routes the
		// integration holds.
		if (anyRouteEndpointsNotMoved(sourceIntegration, getRouteEndpoints(moveRouteRequest))) {
			throw ValidationStatus.builder()
					.add("Both sides of all bidirectional routes must be moved.")
					.toException();
		}
	}

	private boolean anyRouteEndpointsNotMoved(Integration integration, List<RouteEndpoint> routeEndpointsInRequest) {
		return integration.getRoutes().stream()
				.map(Route::getRouteEndpoints)
				.flatMap(Collection::stream)
				.anyMatch(
						routeEndpoint -> routeEndpointsInRequest.stream()
								.anyMatch(
										endpoint -> routeEqualityService.areRouteEndpointsEquivalent(endpoint,
												routeEndpoint)));
	}

	/**
	 * Direction is dropped here: both route lists feed the same list, so a match from either
	 * direction counts.
	 */
	private List<RouteEndpoint> getRouteEndpoints(MoveRoutesRequest moveRouteRequest) {
		return Streams.concat(
				moveRouteRequest.getLeftToRightRoutes().stream(),
				moveRouteRequest.getRightToLeftRoutes().stream())
				.map(Route::getRouteEndpoints)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

}
