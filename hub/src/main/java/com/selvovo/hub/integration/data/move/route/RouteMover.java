package com.selvovo.hub.integration.data.move.route;

import com.selvovo.hub.integration.IntegrationScenario;

import java.util.List;

public interface RouteMover {

    /**
     * Returns all of those integrations which may potentially be moved by this {@link RouteMover}. A particular mover
     * may decide to extend the migration criteria beyond only those integrations which lie adjacent to the provided
     * integration scenario, for example. Implementations should be prepared for the provided integration scenario to be
     * of any arity.
     */
    List<IntegrationScenario> getIntegrationScenariosEligibleForMoving(IntegrationScenario requestingScenario);

    /**
     * Initiates the move of routes for the given requests.
     *
     * @param moveRequests
     *            the requests describing which routes to move from a source integration to a target integration
     */
    void moveRoutes(List<MoveRoutesRequest> moveRequests);
}
