/*
 * Describes one request to move routes from a source integration to a target, with the routes
 * split by direction into left-to-right and right-to-left lists. The constructor requires both ids
 * and takes immutable copies of both lists, so the getters can hand out the stored lists as they
 * are. The four endpoint accessors flatten either the sources or the targets of every route in one
 * direction into a new list. They do this through two private helpers that differ only in which
 * side of each route they read.
 */
package com.selvovo.hub.integration.data.move.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.List;
import java.util.stream.Collectors;

public class MoveRoutesRequest {
    private final String sourceIntegrationId;
    private final String targetIntegrationId;
    private final List<Route> leftToRightRoutes;
    private final List<Route> rightToLeftRoutes;

    public MoveRoutesRequest(String sourceIntegrationId, String targetIntegrationId, List<Route> leftToRightRoutes,
            List<Route> rightToLeftRoutes) {
        this.sourceIntegrationId = checkNotNull(sourceIntegrationId);
        this.targetIntegrationId = checkNotNull(targetIntegrationId);
        // ImmutableList.copyOf throws on a null list or a null route, so each request holds only
        // non-null routes.
        this.leftToRightRoutes = ImmutableList.copyOf(leftToRightRoutes);
        this.rightToLeftRoutes = ImmutableList.copyOf(rightToLeftRoutes);
    }

    public String getSourceIntegrationId() {
        return sourceIntegrationId;
    }

    public String getTargetIntegrationId() {
        return targetIntegrationId;
    }

    public List<Route> getLeftToRightRoutes() {
        return leftToRightRoutes;
    }

    public List<Route> getRightToLeftRoutes() {
        return rightToLeftRoutes;
    }

    public List<RouteEndpoint> getRightToLeftRouteSources() {
        return getRouteSources(getRightToLeftRoutes());
    }

    public List<RouteEndpoint> getRightToLeftRouteTargets() {
        return getRouteTargets(getRightToLeftRoutes());
    }

    public List<RouteEndpoint> getLeftToRightRouteSources() {
        return getRouteSources(getLeftToRightRoutes());
    }

    public List<RouteEndpoint> getLeftToRightRouteTargets() {
        return getRouteTargets(getLeftToRightRoutes());
    }

    /**
     * Concatenates in route order and keeps duplicates. For example, routes with sources [a,b] and
     * [b] give [a,b,b]; getRouteTargets does the same with targets.
     */
    private List<RouteEndpoint> getRouteSources(List<Route> routes) {
        return routes.stream()
                .flatMap(r -> r.getRouteSources().stream())
                .collect(Collectors.toList());
    }

    private List<RouteEndpoint> getRouteTargets(List<Route> routes) {
        return routes.stream()
                .flatMap(r -> r.getRouteTargets().stream())
                .collect(Collectors.toList());
    }

}
