/*
 * Given a collection pair, finds the pairs of another integration whose source collection holds a
 * partition equivalent to the exemplar partition of the given pair's source collection. The
 * exemplar is computed once, and then every candidate pair's source collection is retrieved and
 * searched for an equivalent partition. Matching pairs are returned in the integration's own
 * order, and none matching gives an empty list.
 */
package com.selvovo.internal.hub.sync.links;

import static java.util.stream.Collectors.toList;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Finds equivalent {@link CollectionPair}s on an {@link Integration}.
 */
@Component
class EquivalentCollectionPairFinder {

    private final RepositoryCollectionService repositoryCollectionService;
    private final CollectionPartitionService collectionPartitionService;
    private final EquivalentCollectionPartitionFinder equivalentCollectionPartitionFinder;

    @Inject
    EquivalentCollectionPairFinder(RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService,
            EquivalentCollectionPartitionFinder equivalentCollectionPartitionFinder) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.collectionPartitionService = collectionPartitionService;
        this.equivalentCollectionPartitionFinder = equivalentCollectionPartitionFinder;
    }

    public List<CollectionPair> findEquivalentCollectionPairs(CollectionPair pair, Integration integrationToFindPairIn) {
        // Only the source side of the input pair matters; its target collection plays no part in
        // the match.
        RepositoryCollection collection = repositoryCollectionService.retrieve(pair.getSourceCollectionId());
        CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);

        // If the integration has no collection pairs, the result is an empty list.
        return integrationToFindPairIn
                .getCollectionPairs()
                .stream()
                .filter(p -> hasSourceCollectionWithEquivalentPartition(p, exemplarPartition))
                .collect(toList());
    }

    private boolean
            hasSourceCollectionWithEquivalentPartition(CollectionPair pair, CollectionPartition partition) {
        // Each candidate pair triggers its own collection retrieval, so the cost grows with the
        // number of pairs in the integration.
        RepositoryCollection collection = repositoryCollectionService.retrieve(pair.getSourceCollectionId());
        return equivalentCollectionPartitionFinder
                .findEquivalentPartitionInCollection(partition, collection)
                .isPresent();
    }

}
