package com.selvovo.hub.route;

import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;

import lombok.NonNull;
import lombok.Value;

/**
 * A route source and the route target that the same logical artifact reached while one event was processed.
 */
@Value
public class TrackedRouteSourceAndTarget {
    /**
     * Lombok generates the constructor, getters, equals and hashCode; a null source or target
     * makes the constructor throw a NullPointerException.
     */
    @NonNull
    private final RouteSource source;
    @NonNull
    private final RouteTarget target;
}
