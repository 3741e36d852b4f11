/*
 * Groups route endpoints into immutable multimaps keyed by collection partition id. Routes are
 * first flattened into their endpoints in route order, then each endpoint is put under its
 * partition id. Each key's list therefore keeps encounter order and retains duplicates.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class RouteGrouper {

    /**
     * Looking up a partition with no endpoints returns an empty list, which
     * MoveRoutesRequestValidator relies on.
     */
    public ListMultimap<String, RouteEndpoint> getRouteEndpointsByPartition(List<Route> routes) {
        return buildMultimap(routes, Route::getRouteEndpoints, RouteEndpoint::getCollectionPartitionId);
    }

    public ListMultimap<String, RouteEndpoint> groupRouteEndpointsByPartition(List<RouteEndpoint> routeEndpoints) {
        return buildMultimap(routeEndpoints, RouteEndpoint::getCollectionPartitionId);
    }

    private <T> ListMultimap<String, T> buildMultimap(List<Route> routes,
            Function<Route, List<? extends T>> routeToTargetFunction, Function<T, String> keyFunction) {
        return buildMultimap(routes.stream()
                .map(routeToTargetFunction)
                .flatMap(Collection::stream)
                .collect(Collectors.toList()), keyFunction);
    }

    /**
     * ImmutableListMultimap.Builder throws NullPointerException for a null key or value.
     */
    private <T> ListMultimap<String, T> buildMultimap(List<T> targets, Function<T, String> keyFunction) {
        ImmutableListMultimap.Builder<String, T> builder = ImmutableListMultimap.builder();
        targets.forEach(element -> builder.put(keyFunction.apply(element), element));
        return builder.build();
    }
}
