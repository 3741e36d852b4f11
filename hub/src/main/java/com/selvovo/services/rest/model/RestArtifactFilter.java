/*
 * Describes an artifact filter as predicates, collection partition filters and a strategy that
 * decides whether the filter applies only on creation or on updates too. The full constructor
 * requires all three arguments and copies both lists into immutable lists.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class RestArtifactFilter {

    private List<RestArtifactFilterPredicate> predicates;

    private List<RestCollectionPartitionArtifactFilter> collectionPartitionArtifactFilters;

    private RestFilterStrategy filterStrategy;

    public static enum RestFilterStrategy {
        /**
         * Only consider filter for creation
         */
        CREATION_ONLY,
        /**
         * Always consider filter for creation and update
         */
        ALWAYS
    }

    /**
     * Leaves all three fields null, and the class has no setters, so the getters return null for
     * an instance built this way.
     */
    public RestArtifactFilter() {
    }

    public RestArtifactFilter(@NonNull List<RestArtifactFilterPredicate> predicates,
            @NonNull List<RestCollectionPartitionArtifactFilter> collectionPartitionArtifactFilters,
            @NonNull RestFilterStrategy filterStrategy) {
        // checkNotNull throws NullPointerException carrying the given message before copyOf runs,
        // so the error names the missing argument.
        this.predicates = ImmutableList.copyOf(Preconditions.checkNotNull(predicates, "Must provide predicates"));
        this.collectionPartitionArtifactFilters = ImmutableList.copyOf(Preconditions.checkNotNull(
                collectionPartitionArtifactFilters, "Must provide collectionPartitionArtifactFilters"));
        this.filterStrategy = Preconditions.checkNotNull(filterStrategy, "Must provide filterStrategy");
    }

    public List<RestArtifactFilterPredicate> getPredicates() {
        return predicates;
    }

    public List<RestCollectionPartitionArtifactFilter> getCollectionPartitionArtifactFilters() {
        return collectionPartitionArtifactFilters;
    }

    public RestFilterStrategy getFilterStrategy() {
        return filterStrategy;
    }
}
