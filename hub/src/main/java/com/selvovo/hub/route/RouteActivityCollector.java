/*
 * Answers when a route was last processed, given one fixed endpoint and a list of candidates for
 * the other end. Both public methods hash each source and target with the integration id through
 * lookupProcessedTime and read the pair from a RouteActivity.
 */
package com.selvovo.hub.route;

import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class RouteActivityCollector {

    private final RouteEndpointHashGenerator hashGenerator;

    public RouteActivityCollector(RouteEndpointHashGenerator hashGenerator) {
        this.hashGenerator = hashGenerator;
    }

    public Optional<Date> getLastProcessedTime(
            RouteActivity routeActivity,
            String integrationId,
            RouteSource source,
            List<RouteTarget> routeTargets) {

        // Skips hashing altogether when no activity was recorded.
        if (routeActivity.isEmpty()) {
            return Optional.empty();
        }
        // Returns the time of the first target, in list order, that has a record, not the latest;
        // for example, targets [t1, t2] with only t2 recorded yield t2's time, and an empty list
        // yields empty.
        return routeTargets.stream()
                .map(target -> lookupProcessedTime(
                        routeActivity, integrationId, source, target))
                .flatMap(Optional::stream)
                .findFirst();
    }

    public Optional<Date> getLastProcessedTime(
            RouteActivity routeActivity,
            String integrationId,
            RouteTarget target,
            List<RouteSource> routeSources) {

        if (routeActivity.isEmpty()) {
            return Optional.empty();
        }
        return routeSources.stream()
                .map(source -> lookupProcessedTime(
                        routeActivity,
                        integrationId,
                        source,
                        target))
                .flatMap(Optional::stream)
                .findFirst();
    }

    private Optional<Date> lookupProcessedTime(
            RouteActivity routeActivity,
            String integrationId,
            RouteSource source,
            RouteTarget target) {
        var hashSource = hashGenerator.generate(integrationId, source);
        var hashTarget = hashGenerator.generate(integrationId, target);
        return routeActivity.getLastProcessedTime(hashSource, hashTarget);
    }
}
