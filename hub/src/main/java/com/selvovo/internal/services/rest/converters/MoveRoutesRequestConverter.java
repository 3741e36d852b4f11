/*
 * Converts a REST request to move routes between two integrations into its service form. The
 * source and target ids are passed through, and both route lists are converted route by route.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.data.move.route.MoveRoutesRequest;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.services.rest.model.RestMoveRoutesRequest;
import com.selvovo.services.rest.model.RestRoute;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MoveRoutesRequestConverter {

	private final RouteConverter routeConverter;

	@Inject
	MoveRoutesRequestConverter(RouteConverter routeConverter) {
		this.routeConverter = routeConverter;
	}

	public MoveRoutesRequest convertRestMoveRoutesRequest(RestMoveRoutesRequest request) {
		return new MoveRoutesRequest(request.getSourceIntegrationId(), request.getTargetIntegrationId(),
				toRoutes(request.getLeftToRightRoutes()), toRoutes(request.getRightToLeftRoutes()));
	}

	private List<Route> toRoutes(List<RestRoute> restRoutes) {
		// Each route is converted with no original route, so none of them is matched against
		// existing routing. A null list throws NullPointerException at stream().
		return restRoutes.stream().map(route -> routeConverter.convertRestRoute(route, Optional.empty()))
				.collect(Collectors.toList());
	}

}
