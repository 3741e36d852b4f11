/*
 * Carries the inputs of one data move and keeps its own snapshot of the source endpoints. The
 * constructor rejects null ids, endpoint lists and partition maps. It copies the partition id,
 * container attributes and containment schema of each incoming endpoint into the nested
 * field-backed type. Callers read endpoints back as a fresh immutable copy and resolve target
 * partitions one source id at a time through an Optional lookup.
 */
package com.selvovo.hub.integration.data.move;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Represents the move operation to be performed. It includes the {@link RouteEndpoint}s of the source integration
 * that are moved, along with a mapping from source collection partition ids to the equivalent target collection
 * partition ids.
 */
public class MoveIntegrationDataModel {

    /**
     * Holds the converted endpoints and is never handed out directly, because getRouteEndpoints
     * copies it.
     */
    private final List<SerializableRouteEndpoint> routeEndpoints;
    /**
     * Stored as passed rather than copied, since checkNotNull returns the same reference, so later
     * changes to the caller's map show through the lookup.
     */
    private final Map<String, String> sourceToTargetCollectionPartitionIds;
    private final String sourceIntegrationId;
    private final String targetIntegrationId;

    /**
     * Plain field-backed RouteEndpoint whose fields are package-visible and non-final. The
     * attribute list is the same list object the original endpoint returned.
     */
    static class SerializableRouteEndpoint implements RouteEndpoint {

        String collectionPartitionId;
        List<ContainerAttribute> containerAttributes;
        Schema containmentSchema;

        SerializableRouteEndpoint(String collectionPartitionId, List<ContainerAttribute> containerAttributes,
                Schema containmentSchema) {
            this.collectionPartitionId = collectionPartitionId;
            this.containerAttributes = containerAttributes;
            this.containmentSchema = containmentSchema;
        }

        @Override
        public String getCollectionPartitionId() {
            return collectionPartitionId;
        }

        @Override
        public List<ContainerAttribute> getContainerAttributes() {
            return containerAttributes;
        }

        @Override
        public Schema getContainmentSchema() {
            return containmentSchema;
        }
    }

    public MoveIntegrationDataModel(String sourceIntegrationId, String targetIntegrationId,
            List<RouteEndpoint> routeEndpoints,
            Map<String, String> sourceToTargetCollectionPartitionIds) {
        this.sourceIntegrationId = checkNotNull(sourceIntegrationId, "must provide sourceIntegrationId");
        this.targetIntegrationId = checkNotNull(targetIntegrationId, "must provide targetIntegrationId");
        this.sourceToTargetCollectionPartitionIds =
                checkNotNull(sourceToTargetCollectionPartitionIds, "must provide sourceToTargetCollectionPartitionIds");

        // Convert the route endpoints to serializable ones
        checkNotNull(routeEndpoints, "must provide route endpoints");
        // Snapshots the three accessor values of each incoming endpoint at construction time, so
        // later reads go to these copies and not to the original endpoint objects.
        Function<RouteEndpoint, SerializableRouteEndpoint> serializableEndpointConverter =
                e -> new SerializableRouteEndpoint(e.getCollectionPartitionId(), e.getContainerAttributes(),
                        e.getContainmentSchema());
        // Keeps the input order. An empty input gives an empty endpoint list rather than an error.
        this.routeEndpoints = routeEndpoints.stream()
                .map(serializableEndpointConverter)
                .collect(Collectors.toList());
    }

    public String getSourceIntegrationId() {
        return sourceIntegrationId;
    }

    public String getTargetIntegrationId() {
        return targetIntegrationId;
    }

    /**
     * Returns a new ImmutableList on each call, so callers cannot change the model's endpoints
     * through the result.
     */
    public List<RouteEndpoint> getRouteEndpoints() {
        return ImmutableList.copyOf(routeEndpoints);
    }

    public Optional<String> getEquivalentTargetIntegrationCollectionPartitionId(
            String sourceIntegrationCollectionPartitionId) {
        // Empty both when the source id has no entry and when its entry maps to null. For example,
        // with {"p1"->"q1"}, "p1" gives Optional of "q1" and "p2" gives empty.
        return Optional.ofNullable(sourceToTargetCollectionPartitionIds.get(sourceIntegrationCollectionPartitionId));
    }
}
