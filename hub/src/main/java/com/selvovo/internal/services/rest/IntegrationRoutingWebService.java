/*
 * REST controller at BASE_PATH for routing checks and route moves. The GET endpoint retrieves an
 * integration and returns the routes that IntegrationInvalidRouteProvider reports as invalid, each
 * converted to a RestRoute and collected into an immutable list. The POST endpoint converts a
 * batch of RestMoveRoutesRequest to the service form and hands the whole list to RouteMover in a
 * single call, answering 204. Every collaborator is null-checked at construction.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.route.RouteMover;
import com.selvovo.internal.services.rest.converters.MoveRoutesRequestConverter;
import com.selvovo.internal.services.rest.converters.RouteConverter;
import com.selvovo.services.integration.IntegrationInvalidRouteProvider;
import com.selvovo.services.rest.model.RestMoveRoutesRequest;
import com.selvovo.services.rest.model.RestRoute;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(IntegrationRoutingWebService.BASE_PATH)
public class IntegrationRoutingWebService {

    static final String BASE_PATH = "/api/integrations/routing";

    private final IntegrationService integrationService;
    private final IntegrationInvalidRouteProvider integrationInvalidRouteProvider;
    private final RouteConverter routeConverter;
    private final RouteMover routeMover;
    private final MoveRoutesRequestConverter moveRoutesRequestConverter;

    @Inject
    public IntegrationRoutingWebService(IntegrationService integrationService,
            IntegrationInvalidRouteProvider integrationContainmentRoutingValidator, RouteConverter routeConverter,
            RouteMover routeMover,
            MoveRoutesRequestConverter moveRoutesRequestConverter) {
        this.integrationService = Preconditions.checkNotNull(integrationService);
        this.integrationInvalidRouteProvider = Preconditions.checkNotNull(integrationContainmentRoutingValidator);
        this.routeConverter = Preconditions.checkNotNull(routeConverter);
        this.routeMover = Preconditions.checkNotNull(routeMover);
        this.moveRoutesRequestConverter = Preconditions.checkNotNull(moveRoutesRequestConverter);
    }

    @GetMapping(value = "/{integrationId}/retrieve-invalid-containment-routes")
    public List<RestRoute> retrieveInvalidContainmentRoutes(@PathVariable String integrationId) {
        // This check rejects an empty id as well as a null one, unlike the null-only check on the
        // move request below.
        WebServicePreconditions.validateNotNullOrEmpty(integrationId, "Must provide an integrationId.");
        Integration integration = integrationService.retrieve(integrationId);

        // The returned list is immutable, and its order follows the provider's result.
        return integrationInvalidRouteProvider.getInvalidRoutes(integration).stream()
                .map(routeConverter::convertRoute)
                .collect(ImmutableList.toImmutableList());
    }

    @PostMapping(value = "/move-routes")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void moveRoutes(@RequestBody List<RestMoveRoutesRequest> request) {
        // Only a null body is rejected here. An empty list passes, and moveRoutes is called with
        // an empty list.
        WebServicePreconditions.validateNotNull(request, "Must provide request");
        // All requests are converted before routeMover is called, so if any conversion throws, no
        // move is attempted.
        routeMover.moveRoutes(request.stream()
                .map(moveRoutesRequestConverter::convertRestMoveRoutesRequest)
                .collect(Collectors.toList()));
    }
}
