/*
 * Decides when route endpoints, and whole routes, count as the same: they must be in the same
 * partition and have equal container attribute lists. Route equivalence compares endpoint lists
 * position by position through a Guava Equivalence built on that endpoint rule. A looser check
 * treats two endpoints as one hierarchy when one attribute list is a prefix of the other.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.base.Equivalence;
import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RouteEqualityService {

    /**
     * Equivalence check that delegates to {@link RouteEqualityService#areRouteEndpointsEquivalent(RouteEndpoint, RouteEndpoint)}.
     */
    private class RouteEndpointEquivalence extends Equivalence<RouteEndpoint> {

        @Override
        protected boolean doEquivalent(@Nullable RouteEndpoint first, @Nullable RouteEndpoint second) {
            Preconditions.checkNotNull(first);
            Preconditions.checkNotNull(second);

            return areRouteEndpointsEquivalent(first, second);
        }

        @Override
        protected int doHash(@Nullable RouteEndpoint routeEndpoint) {
            return Objects.hashCode(routeEndpoint);
        }
    }

    /**
     * The returned predicate captures other and tests each given route against it.
     */
    public Predicate<Route> isEquivalentTo(final Route other) {
        return route -> haveEquivalentRouteEndpoints(route, other);
    }

    /**
     * Two route endpoints are equivalent iff they are from the same partition and refer to the same container.
     */
    public boolean areRouteEndpointsEquivalent(RouteEndpoint first, RouteEndpoint second) {
        return first.getCollectionPartitionId().equals(second.getCollectionPartitionId()) &&
                first.getContainerAttributes().equals(second.getContainerAttributes());
    }

    /**
     * Example: [A,B] and [A,B,C] compare their first two entries and match. An empty list matches
     * any list, while [A] and [B] do not match.
     */
    public boolean areRouteEndpointsInSameContainerHierarchy(RouteEndpoint first, RouteEndpoint second) {
        return first.getCollectionPartitionId().equals(second.getCollectionPartitionId()) &&
                shareSameHierarchy(first.getContainerAttributes(), second.getContainerAttributes());
    }

    private boolean haveEquivalentRouteEndpoints(Route one, Route other) {
        // pairwise() requires equal length and equivalent endpoints at each index, so endpoint
        // order matters. A new Equivalence is created for each call.
        return new RouteEndpointEquivalence().pairwise()
                .equivalent(one.getRouteEndpoints(), other.getRouteEndpoints());
    }

    private boolean shareSameHierarchy(List<ContainerAttribute> one, List<ContainerAttribute> other) {
        int smallerSize = Math.min(one.size(), other.size());

        return one.subList(0, smallerSize).equals(other.subList(0, smallerSize));
    }
}
