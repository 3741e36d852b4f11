/*
 * Builds a map from source collection partition ids to value-equal partition ids in the target
 * integration. For each side, it loads every partition of the target's first left or right
 * collection and resolves the partition behind each given endpoint. It then pairs each source
 * partition with the first target partition for which valueEquals holds. The left and right
 * results are merged into one map.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.RouteEndpoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionEquivalencyFinder {

    private final CollectionPartitionService collectionPartitionService;
    private final RepositoryCollectionService repositoryCollectionService;

    @Inject
    public CollectionPartitionEquivalencyFinder(CollectionPartitionService collectionPartitionService,
            RepositoryCollectionService repositoryCollectionService) {
        this.collectionPartitionService = collectionPartitionService;
        this.repositoryCollectionService = repositoryCollectionService;
    }

    /**
     * Only the first collection id on each side of the target is consulted, and get(0) throws if
     * that side lists none. Source partitions without a value-equal target partition are absent
     * from the result, so the model's lookup returns empty for them.
     */
    Map<String, String> computeCollectionPartitionEquivalencyMap(Integration target, List<RouteEndpoint> leftEndpoints,
            List<RouteEndpoint> rightEndpoints) {
        Map<String, String> leftCollectionPartitionEquivalencies =
                computeEquivalentPartitions(leftEndpoints, target.getLeftCollectionIds().get(0));
        Map<String, String> rightCollectionPartitionEquivalencies =
                computeEquivalentPartitions(rightEndpoints, target.getRightCollectionIds().get(0));
        Map<String, String> equivalentPartitionsMap = new HashMap<>();
        equivalentPartitionsMap.putAll(leftCollectionPartitionEquivalencies);
        // Applied after the left map, so a source partition id present on both sides keeps its
        // right-side mapping.
        equivalentPartitionsMap.putAll(rightCollectionPartitionEquivalencies);
        return equivalentPartitionsMap;
    }

    private Map<String, String> computeEquivalentPartitions(List<RouteEndpoint> sourceEndpoints,
            String targetCollectionId) {
        List<CollectionPartition> targetIntegrationCollectionPartitions =
                retrieveCollectionPartitions(targetCollectionId);
        List<CollectionPartition> sourceIntegrationCollectionPartitions =
                retrieveEndpointCollectionPartitions(sourceEndpoints);

        Map<String, String> map = new HashMap<>();
        for (CollectionPartition sourcePartition : sourceIntegrationCollectionPartitions) {
            // Example: take source partitions S1 and S2 and target partitions T1 and T2, where S1
            // valueEquals only T2. The map gets S1->T2 and nothing for S2. A source partition
            // reached through several endpoints is visited each time and maps to the same first
            // match.
            targetIntegrationCollectionPartitions.stream()
                    .filter(sourcePartition::valueEquals)
                    .findFirst()
                    .ifPresent(targetPartition -> map.put(sourcePartition.getId(), targetPartition.getId()));
        }
        return map;
    }

    private List<CollectionPartition> retrieveCollectionPartitions(String collectionId) {
        return collectionPartitionService.findCollectionPartitions(repositoryCollectionService.retrieve(collectionId));
    }

    private List<CollectionPartition> retrieveEndpointCollectionPartitions(List<RouteEndpoint> routeEndpoints) {
        return routeEndpoints.stream()
                .map(RouteEndpoint::getCollectionPartitionId)
                .map(collectionPartitionService::retrieve)
                .collect(Collectors.toList());
    }
}
