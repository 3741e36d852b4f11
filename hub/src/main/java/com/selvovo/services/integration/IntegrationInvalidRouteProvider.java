package com.selvovo.services.integration;

import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.Route;

import java.util.List;

/**
 * Provides the invalid routes of an integration.
 */
public interface IntegrationInvalidRouteProvider {

    /**
     * Returns the routes of the given integration that are invalid.
     */
    List<Route> getInvalidRoutes(Integration integration);

}
