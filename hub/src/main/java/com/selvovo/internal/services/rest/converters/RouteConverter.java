/*
 * Converts routing configuration between the service model and its REST form, in both directions.
 * convertRouting(RestRouting, Optional) builds a Routing by turning each REST route into a Route
 * through convertRestRoute. That method converts the sources here and hands the targets to
 * RouteTargetConverter. The stored routing, when present, is passed all the way down so
 * containment schemas and field descriptors can come from it. convertRoute and
 * convertRouting(Optional) go the other way and use no prior routing. Artifact matching, the
 * routing filter and the no-match strategy are delegated to their own injected converters, and the
 * class keeps no state besides them.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainerLinkService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.NoMatchConditionalRouteStrategy;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.services.rest.model.RestRoute;
import com.selvovo.services.rest.model.RestRouteSource;
import com.selvovo.services.rest.model.RestRouteTarget;
import com.selvovo.services.rest.model.RestRouting;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RouteConverter {
    private final ContainerLinkConverter containerLinkConverter;
    private final NoMatchConditionalRouteStrategyConverter defaultStrategyConverter;
    private final RouteTargetConverter routeTargetConverter;
    private final CollectionPartitionContainerLinkService containerLinkService;
    private final ArtifactMatchingConverter artifactMatchingConverter;
    private final RoutingFilterConverter routingFilterConverter;
    private final ContainerRoutingFieldDescriptorProviderFactory fieldDescriptorProviderFactory;

    @Inject
    RouteConverter(ContainerLinkConverter containerLinkConverter,
            NoMatchConditionalRouteStrategyConverter defaultStrategyConverter,
            RouteTargetConverter routeTargetConverter, CollectionPartitionContainerLinkService containerLinkService,
            ArtifactMatchingConverter artifactMatchingConverter, RoutingFilterConverter routingFilterConverter,
            ContainerRoutingFieldDescriptorProviderFactory fieldDescriptorProviderFactory) {
        this.containerLinkConverter = containerLinkConverter;
        this.defaultStrategyConverter = defaultStrategyConverter;
        this.routeTargetConverter = routeTargetConverter;
        this.containerLinkService = containerLinkService;
        this.artifactMatchingConverter = artifactMatchingConverter;
        this.routingFilterConverter = routingFilterConverter;
        this.fieldDescriptorProviderFactory = fieldDescriptorProviderFactory;
    }

    /**
     * A null REST routing yields an empty Optional rather than an error. originalRouting is only
     * used for lookups, never modified or returned.
     */
    Optional<Routing> convertRouting(@Nullable RestRouting restRouting, Optional<Routing> originalRouting) {
        if (restRouting == null) {
            return Optional.empty();
        }

        List<Route> routes;
        // A missing route list is accepted and becomes an empty list, so a routing with no routes
        // still keeps its flow flag, artifact matching and filter.
        if (restRouting.getRoutes() == null) {
            routes = Collections.emptyList();
        } else {
            List<RestRoute> restRoutes = WebServicePreconditions.validateNotNull(restRouting.getRoutes(),
                    "Routing must have routes");
            // Every route is converted against the same originalRouting, so all routes share one
            // lookup source.
            routes = restRoutes.stream().map(route -> convertRestRoute(route, originalRouting))
                    .collect(Collectors.toList());

        }
        return Optional.of(Routing.builder().areArtifactsFlowing(restRouting.getAreArtifactsFlowing()).routes(routes)
                .artifactMatching(artifactMatchingConverter.toService(restRouting.getArtifactMatching()))
                .routingFilter(routingFilterConverter.toService(restRouting.getRoutingFilter())).create());
    }

    private Function<RestRouteSource, RouteSource> convertRestRouteSource(Optional<Routing> originalRouting) {
        // The returned function runs once per REST source. A null partition ID on any source
        // rejects the whole route.
        return (restRouteSource) -> {
            String sourceCollectionPartitionId = WebServicePreconditions.validateNotNull(
                    restRouteSource.getSourceCollectionPartitionId(), "RouteSource must have sourceCollectionPartitionId");

            // A new field descriptor provider is built from originalRouting for each source and
            // passed to the container link conversion.
            ContainerRoutingFieldDescriptorProvider fieldDescriptorProvider = fieldDescriptorProviderFactory
                    .create(originalRouting);

            List<ContainerAttribute> containerAttributes = containerLinkConverter.toService(
                    restRouteSource.getContainerLinks(), sourceCollectionPartitionId, Optional.of(fieldDescriptorProvider));

            Schema containmentSchema = getContainmentSchema(originalRouting, sourceCollectionPartitionId);

            return new RouteSource(sourceCollectionPartitionId, containerAttributes, containmentSchema);
        };

    }

    private Schema getContainmentSchema(Optional<Routing> originalRouting, String partitionId) {
        // A schema stored with the original routing takes priority over a fresh lookup. For
        // example, if the original routing has an endpoint for partition "p1", that endpoint's
        // schema is reused. For "p2", with no such endpoint, containerLinkService is queried. An
        // empty originalRouting always goes to the service.
        return originalRouting.flatMap(getRouteEndpointForPartition(partitionId))
                .map(endpoint -> endpoint.getContainmentSchema())
                .orElseGet(() -> containerLinkService.retrieveContainmentSchema(partitionId));
    }

    private Function<Routing, Optional<RouteEndpoint>> getRouteEndpointForPartition(String partitionId) {
        // Scans the endpoints of all routes in route order and takes the first whose partition ID
        // equals partitionId. If a partition appears in several routes, the earliest route
        // supplies the schema.
        return (routing) -> routing.getRoutes().stream().flatMap(routes -> routes.getRouteEndpoints().stream())
                .filter(endpoint -> endpoint.getCollectionPartitionId().equals(partitionId)).findFirst();
    }

    private Function<RestRouteTarget, RouteTarget> convertRestRouteTarget(Optional<Routing> originalRouting) {
        return (restRouteTarget) -> routeTargetConverter.toService(restRouteTarget, originalRouting);
    }

    /**
     * Sources and targets keep their list order, and no prior routing is consulted in this
     * direction.
     */
    public RestRoute convertRoute(Route route) {
        WebServicePreconditions.validateNotNull(route, "Route must not be null");
        return new RestRoute(convertList(route.getRouteSources(), convertRouteSource()), convertList(
                route.getRouteTargets(), convertRouteTarget()), defaultStrategyConverter.convertToRest(route
                .getNoMatchStrategy()));
    }

    public Route convertRestRoute(RestRoute route, Optional<Routing> originalRouting) {
        WebServicePreconditions.validateNotNull(route, "Route must not be null");
        // Both the source list and the target list are checked for null before any element is
        // converted. Converting a single element can still reject the route afterwards.
        List<RouteSource> routeSources = convertList(
                WebServicePreconditions.validateNotNull(route.getRouteSources(), "Route must have routeSources"),
                convertRestRouteSource(originalRouting));
        List<RouteTarget> routeTargets = convertList(
                WebServicePreconditions.validateNotNull(route.getRouteTargets(), "Route must have routeTargets"),
                convertRestRouteTarget(originalRouting));
        // originalRouting is also passed to the no-match strategy converter. The Optional that
        // converter returns is the value passed to the check.
        Optional<NoMatchConditionalRouteStrategy> noMatchStrategy = WebServicePreconditions.validateNotNull(
                defaultStrategyConverter.convertFromRest(route.getNoMatchStrategy(), originalRouting),
                "Route must have defaultConditionalRouteStrategy");
        return Route.builder().routeSources(routeSources).routeTargets(routeTargets).noMatchStrategy(noMatchStrategy)
                .create();
    }

    @Nullable
    RestRouting convertRouting(Optional<Routing> optionalRouting) {
        // An absent routing maps to null, mirroring the null-to-empty rule of the other
        // convertRouting overload.
        if (!optionalRouting.isPresent()) {
            return null;
        }

        Routing routing = optionalRouting.get();
        List<RestRoute> routes = routing.getRoutes().stream().map(route -> convertRoute(route))
                .collect(Collectors.toList());
        return new RestRouting(routing.areArtifactsFlowing(), routes, artifactMatchingConverter.toRest(routing
                .getArtifactMatching()), routingFilterConverter.toRest(routing.getRoutingFilter()));
    }

    /**
     * Used in both directions. It keeps element order and size, and an empty list gives an empty
     * list.
     */
    private <T, U> List<U> convertList(List<T> list, Function<T, U> mapFunction) {
        return list.stream().map(mapFunction).collect(Collectors.toList());
    }

    private Function<RouteSource, RestRouteSource> convertRouteSource() {
        // The containment schema is not carried into the REST source. When the route comes back
        // in, convertRestRouteSource looks it up again.
        return (routeSource) -> new RestRouteSource(routeSource.getCollectionPartitionId(),
                containerLinkConverter.toRest(routeSource.getContainerAttributes()));
    }

    private Function<RouteTarget, RestRouteTarget> convertRouteTarget() {
        return (routeTarget) -> routeTargetConverter.toRest(routeTarget);
    }
}
