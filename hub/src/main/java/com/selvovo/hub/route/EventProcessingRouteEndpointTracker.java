/*
 * Gathers, per thread, the route sources and targets met while processing, keyed by logical
 * artifact, and pairs them up. Callers run initialize, record endpoints through the track methods,
 * read the pairs with getTrackedEndpoints and finish with uninitialize. All state sits in one
 * ThreadLocal, so other threads see none of it.
 */
package com.selvovo.hub.route;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.stereotype.Component;

@Component
public class EventProcessingRouteEndpointTracker {

    @Data(staticConstructor = "create")
    private static class TrackedRouteEndpoints {
        private final Map<LogicalArtifact, RouteSource> sourceMap;
        private final Map<LogicalArtifact, RouteTarget> targetMap;
    }

    /**
     * Null until initialize runs on the current thread; every track method checks it and quietly
     * does nothing when it is unset.
     */
    private final ThreadLocal<TrackedRouteEndpoints> contextHolder = new ThreadLocal<>();

    private final LogicalArtifactProvider logicalArtifactProvider;

    public EventProcessingRouteEndpointTracker(LogicalArtifactProvider logicalArtifactProvider) {
        this.logicalArtifactProvider = logicalArtifactProvider;
    }

    public void initialize() {
        contextHolder.set(TrackedRouteEndpoints.create(Maps.newHashMap(), Maps.newHashMap()));
    }

    /**
     * Resolves the logical artifact from the artifact and the source's collection partition id, so
     * the provider is called only when a source is present.
     */
    public void trackRouteSource(Artifact artifact, Optional<RouteSource> routeSource) {
        Optional.ofNullable(contextHolder.get())
                .ifPresent(
                        endpoints -> routeSource.ifPresent(
                                source -> {
                                    LogicalArtifact logicalArtifact = logicalArtifactProvider.computeLogicalArtifactFromArtifact(
                                            artifact,
                                            source.getCollectionPartitionId());
                                    endpoints.getSourceMap().put(logicalArtifact, source);
                                }));
    }

    /**
     * For callers that already hold the logical artifact; a later source for the same artifact
     * replaces the earlier one.
     */
    public void trackRouteSource(LogicalArtifact logicalArtifact, Optional<RouteSource> routeSource) {
        Optional.ofNullable(contextHolder.get())
                .ifPresent(
                        endpoints -> routeSource.ifPresent(
                                source -> endpoints.getSourceMap().put(logicalArtifact, source)));
    }

    /**
     * Targets go in a separate map, so a source and a target recorded for the same logical
     * artifact end up as one pair.
     */
    public void trackRouteTarget(LogicalArtifact logicalArtifact, Optional<RouteTarget> routeTarget) {
        Optional.ofNullable(contextHolder.get())
                .ifPresent(
                        endpoints -> routeTarget.ifPresent(
                                target -> endpoints.getTargetMap().put(logicalArtifact, target)));
    }

    public List<TrackedRouteSourceAndTarget> getTrackedEndpoints() {
        Optional<TrackedRouteEndpoints> endpoints = Optional.ofNullable(contextHolder.get());
        if (endpoints.isPresent()) {
            // Joins the key sets of both maps and keeps only artifacts present in both, so an
            // artifact with just a source or just a target yields no pair; for example, sources
            // {A,B} and targets {B,C} give one pair, for B.
            return ImmutableSet.builder()
                    .addAll(endpoints.get().getSourceMap().keySet()).addAll(endpoints.get().getTargetMap().keySet())
                    .build()
                    .stream()
                    .filter(
                            la -> endpoints.get().getSourceMap().containsKey(la)
                                    && endpoints.get().getTargetMap().containsKey(la))
                    .map(
                            la -> new TrackedRouteSourceAndTarget(
                                    endpoints.get().getSourceMap().get(la),
                                    endpoints.get().getTargetMap().get(la)))
                    .collect(Collectors.toList());
        } else {
            // An empty list is returned when initialize was not called on this thread or
            // uninitialize has already run.
            return ImmutableList.of();
        }
    }

    public void uninitialize() {
        contextHolder.set(null);
    }
}
