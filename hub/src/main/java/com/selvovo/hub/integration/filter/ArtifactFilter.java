/*
 * Immutable holder bundling a filter's top-level predicates, its per-collection-partition filters
 * and a FilterStrategy; it performs no filtering itself.
 */
package com.selvovo.hub.integration.filter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ArtifactFilter {
    /**
     * Only stored and returned here; how CREATION_ONLY and ALWAYS are applied is decided by
     * callers of getFilterStrategy.
     */
    public enum FilterStrategy {
        CREATION_ONLY,
        ALWAYS
    }

    private final List<ArtifactFilterPredicate> predicates;
    private final List<CollectionPartitionArtifactFilter> collectionPartitionArtifactFilters;
    private final FilterStrategy filterStrategy;

    public ArtifactFilter(List<ArtifactFilterPredicate> predicates,
                          List<CollectionPartitionArtifactFilter> collectionPartitionArtifactFilters,
                          FilterStrategy filterStrategy) {
        // Both lists are copied into Guava immutable lists, which rejects null lists and null
        // elements, so callers cannot modify them through the getters.
        this.predicates = ImmutableList.copyOf(checkNotNull(predicates, "Must provide predicates"));
        this.collectionPartitionArtifactFilters = ImmutableList.copyOf(checkNotNull(collectionPartitionArtifactFilters, "Must provide collectionPartitionArtifactFilters"));
        this.filterStrategy = checkNotNull(filterStrategy, "Must provide filterStrategy");
    }

    public List<ArtifactFilterPredicate> getPredicates() {
        return predicates;
    }

    public List<CollectionPartitionArtifactFilter> getCollectionPartitionArtifactFilters() {
        return collectionPartitionArtifactFilters;
    }

    public FilterStrategy getFilterStrategy() {
        return filterStrategy;
    }

}
