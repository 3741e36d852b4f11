/*
 * Holds last-processed times keyed by source hash, then target hash; a lookup returns empty when
 * either hash is absent, and a null map fails at creation.
 */
package com.selvovo.hub.route;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(staticName = "create")
public class RouteActivity {
    @NonNull
    private final Map<String, Map<String, Date>> routeActivityMap;

    public Optional<Date> getLastProcessedTime(String sourceHash, String targetHash) {
        return Optional.ofNullable(
                routeActivityMap.getOrDefault(sourceHash, Maps.newHashMap()).get(targetHash));
    }

    public boolean isEmpty() {
        return routeActivityMap.isEmpty();
    }

}
