/*
 * Converts a single route target between its REST and service forms. toService first validates the
 * target partition ID. It then converts container links using a field descriptor provider built
 * from the stored routing, and converts the artifact filter predicate. Finally it attaches a
 * containment schema taken from the stored routing, or fetched from
 * CollectionPartitionContainerLinkService when the stored routing has none. toRest goes the other
 * way and leaves the containment schema out.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainerLinkService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.services.rest.model.RestRouteTarget;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RouteTargetConverter {

    private final ContainerLinkConverter containerLinkConverter;
    private final ArtifactFilterPredicateConverter artifactFilterPredicateConverter;
    private final CollectionPartitionContainerLinkService containerLinkService;
    private final ContainerRoutingFieldDescriptorProviderFactory fieldDescriptorProviderFactory;

    @Inject
    RouteTargetConverter(ContainerLinkConverter containerLinkConverter,
            ArtifactFilterPredicateConverter artifactFilterPredicateConverter,
            CollectionPartitionContainerLinkService containerLinkService,
            ContainerRoutingFieldDescriptorProviderFactory fieldDescriptorProviderFactory) {
        this.containerLinkConverter = containerLinkConverter;
        this.artifactFilterPredicateConverter = artifactFilterPredicateConverter;
        this.containerLinkService = containerLinkService;
        this.fieldDescriptorProviderFactory = fieldDescriptorProviderFactory;
    }

    /**
     * When originalRouting is empty, the provider factory receives the empty Optional and the
     * schema is always fetched from the service.
     */
    public RouteTarget toService(RestRouteTarget rest, Optional<Routing> originalRouting) {
        // A null target partition ID rejects the conversion before any other collaborator is
        // called.
        String targetCollectionPartitionId = WebServicePreconditions.validateNotNull(
                rest.getTargetCollectionPartitionId(),
                "RouteTarget must have targetCollectionPartitionId");

        ContainerRoutingFieldDescriptorProvider fieldDescriptorProvider = fieldDescriptorProviderFactory
                .create(originalRouting);

        List<ContainerAttribute> containerAttributes = containerLinkConverter.toService(rest.getContainerLinks(),
                targetCollectionPartitionId, Optional.of(fieldDescriptorProvider));

        Schema containmentSchema = getContainmentSchema(originalRouting, targetCollectionPartitionId);

        // Whatever predicate the REST target holds is passed through
        // ArtifactFilterPredicateConverter.convert. The same converter handles the opposite
        // direction in toRest.
        return new com.selvovo.hub.integration.route.RouteTarget(targetCollectionPartitionId, containerAttributes,
                artifactFilterPredicateConverter.convert(rest.getArtifactFilterPredicate()), containmentSchema);
    }

    public RestRouteTarget toRest(RouteTarget routeTarget) {
        return new RestRouteTarget(routeTarget.getCollectionPartitionId(), containerLinkConverter.toRest(routeTarget
                .getContainerAttributes()), artifactFilterPredicateConverter.convert(routeTarget
                .getArtifactFilterPredicate()));
    }

    /**
     * An empty Optional gives null; a present one is converted by toRest(RouteTarget).
     */
    @Nullable
    public RestRouteTarget toRest(Optional<RouteTarget> routeTarget) {
        return routeTarget.map(this::toRest).orElse(null);
    }

    private Schema getContainmentSchema(Optional<Routing> originalRouting, String partitionId) {
        // Uses the same lookup rule as RouteConverter: the first endpoint across all routes whose
        // partition ID matches supplies the schema. The service is queried only when nothing
        // matches, for example for a partition the stored routing never used.
        return originalRouting.flatMap(getRouteEndpointForPartition(partitionId))
                .map(endpoint -> endpoint.getContainmentSchema())
                .orElseGet(() -> containerLinkService.retrieveContainmentSchema(partitionId));
    }

    private Function<Routing, Optional<RouteEndpoint>> getRouteEndpointForPartition(String partitionId) {
        return (routing) -> routing.getRoutes().stream().flatMap(routes -> routes.getRouteEndpoints().stream())
                .filter(endpoint -> endpoint.getCollectionPartitionId().equals(partitionId)).findFirst();
    }
}
