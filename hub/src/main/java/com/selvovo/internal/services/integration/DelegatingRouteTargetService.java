/*
 * Chooses a route target service by the integration's style and forwards each route target query
 * to it with the same arguments. The style-to-service map comes from injection, and a style with
 * no entry falls back to the default service. Being marked primary, this dispatcher is the bean
 * Spring prefers when several RouteTargetService beans could be injected.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.services.integration.RouteTargetService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class DelegatingRouteTargetService implements RouteTargetService {

    private final DefaultRouteTargetService defaultRouteTargetService;
    /**
     * Keyed by integration style; an integration whose style has no key here is served by
     * defaultRouteTargetService.
     */
    private final Map<IntegrationStyle, RouteTargetService> routeTargetServices;

    @Inject
    DelegatingRouteTargetService(DefaultRouteTargetService defaultRouteTargetService, Map<IntegrationStyle, RouteTargetService> services) {
        this.defaultRouteTargetService = defaultRouteTargetService;
        this.routeTargetServices = services;
    }

    @Override
    public Optional<RouteTarget> getRouteTarget(ArtifactEvent artifactEvent, Optional<Artifact> sourceArtifact,
            Integration integration, LogicalArtifact liveArtifacts) {
        // Each public method resolves its delegate on every call, so the choice follows the
        // integration passed in and no selection is cached.
        RouteTargetService service = getRouteTargetService(integration);
        return service.getRouteTarget(artifactEvent, sourceArtifact, integration, liveArtifacts);
    }

    @Override
    public List<RouteTarget> getPotentialRouteTargets(ArtifactEvent artifactEvent, Integration integration) {
        RouteTargetService service = getRouteTargetService(integration);
        return service.getPotentialRouteTargets(artifactEvent, integration);
    }

    @Override
    public Optional<RouteTarget> routeTargetOfRoute(Integration integration, CollectionPair collectionPair,
            Route matchingRoute, LogicalArtifact logicalArtifact) {
        RouteTargetService service = getRouteTargetService(integration);
        return service.routeTargetOfRoute(integration, collectionPair, matchingRoute, logicalArtifact);
    }

    @Override
    public Optional<RouteTarget> getRouteTarget(CollectionPair collectionPair, Artifact targetArtifact,
            Integration integration, LogicalArtifact logicalArtifact) {
        RouteTargetService service = getRouteTargetService(integration);
        return service.getRouteTarget(collectionPair, targetArtifact, integration, logicalArtifact);
    }

    private RouteTargetService getRouteTargetService(Integration integration) {
        // Optional.ofNullable turns a missing map entry into the fallback, so this never returns
        // null. A null integration still throws here, because its style is read directly.
        return Optional.ofNullable(
                this.routeTargetServices
                        .get(integration.getIntegrationStyle()))
                .orElse(defaultRouteTargetService);
    }
}
