/*
 * Contract for recording source-to-target route use per integration, reading it back as a
 * RouteActivity, and deleting it.
 */
package com.selvovo.hub.route;

import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;

import java.util.function.Predicate;

public interface RouteActivityService {

    void storeActivity(String integrationId, RouteSource source, RouteTarget target);

    RouteActivity getRouteActivitiesByIntegration(String integrationId);

    void removeByIntegrationId(Predicate<String> integrationIdPredicate);

    void removeAll();
}
