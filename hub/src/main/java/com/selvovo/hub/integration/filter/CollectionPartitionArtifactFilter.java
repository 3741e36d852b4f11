/*
 * Pairs a non-empty list of collection partition ids with the predicates that apply to them;
 * ArtifactFilter holds a list of these.
 */
package com.selvovo.hub.integration.filter;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;

public class CollectionPartitionArtifactFilter {

    private final List<String> collectionPartitionIds;
    private final List<ArtifactFilterPredicate> predicates;

    public CollectionPartitionArtifactFilter(List<String> collectionPartitionIds, List<ArtifactFilterPredicate> predicates) {
        checkNotNull(collectionPartitionIds, "Must provide collectionPartitionIds");
        checkArgument(!collectionPartitionIds.isEmpty(), "collectionPartitionIds must not be empty");
        // Stored as passed rather than copied, so changes to the caller's list show through the
        // getter.
        this.collectionPartitionIds = collectionPartitionIds;
        // Only null is rejected here; an empty predicate list is accepted.
        this.predicates = checkNotNull(predicates, "Must provide predicates");
    }

    public List<String> getCollectionPartitionIds() {
        return collectionPartitionIds;
    }

    public List<ArtifactFilterPredicate> getPredicates() {
        return predicates;
    }

}
