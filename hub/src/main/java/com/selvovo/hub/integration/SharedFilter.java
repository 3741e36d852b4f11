package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;

import java.util.List;
import java.util.Set;

/**
 * Filter predicates shared by the collection pairs of an integration: they apply to a pair when both its source and
 * its target collection are among the collection ids.
 */
public class SharedFilter {

    private final Set<String> collectionIds;
    private final List<ArtifactFilterPredicate> predicates;

    public SharedFilter(Set<String> collectionIds, List<ArtifactFilterPredicate> predicates) {
        // Both are copied into immutable collections, so later changes to the caller's set or list
        // do not reach this filter. The copies refuse null elements, and duplicate ids collapse
        // into one.
        this.collectionIds = ImmutableSet.copyOf(Preconditions.checkNotNull(collectionIds,
                "Must provide collectionIds"));
        this.predicates = ImmutableList.copyOf(Preconditions.checkNotNull(predicates, "Must provide predicates"));
    }

    public Set<String> getCollectionIds() {
        return collectionIds;
    }

    public List<ArtifactFilterPredicate> getPredicates() {
        return predicates;
    }
}
