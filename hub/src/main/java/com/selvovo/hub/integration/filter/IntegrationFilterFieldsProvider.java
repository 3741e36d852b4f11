/*
 * Collects the field descriptors that an integration's filter predicates refer to, counting only
 * filters that apply to one source collection. The public method merges two sources into one set:
 * shared filters whose collection ids include the collection, and collection pairs whose source
 * collection id matches it. For a collection pair, its optional artifact filter contributes both
 * its per-partition predicates and its own top-level predicates. Each predicate tree is walked
 * recursively: And and Or nodes descend into their children, attribute predicates yield their
 * descriptor, and any other predicate yields nothing.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.SharedFilter;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Retrieves fields used in filters of an {@link Integration}.
 */
@Component
public class IntegrationFilterFieldsProvider {

    /**
     * Return the set of {@link FieldDescriptor}s referenced in filters that are evaluated against artifacts of the
     * given {@link Collection}.
     */
    public Set<FieldDescriptor<?>> getModelFieldDescriptorsUsedInFilters(Integration integration, Collection sourceCollection) {
        // The set builder drops duplicates, so a field used by both a shared filter and a pair
        // filter appears once, and the built result is immutable.
        ImmutableSet.Builder<FieldDescriptor<?>> fields = ImmutableSet.builder();
        fields.addAll(getFieldDescriptorsFromSharedFilters(integration, sourceCollection));
        fields.addAll(getFieldDescriptorsFromCollectionPairs(integration, sourceCollection));

        return fields.build();
    }

    private Set<FieldDescriptor<?>> getFieldDescriptorsFromSharedFilters(Integration integration, Collection collection) {
        // A shared filter counts only when its collection id set contains this collection's id,
        // and then every predicate it holds is scanned.
        return integration.getSharedFilters().stream()
                .filter(sf -> sf.getCollectionIds().contains(collection.getId()))
                .map(SharedFilter::getPredicates)
                .map(this::getFieldDescriptors)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    private Set<FieldDescriptor<?>> getFieldDescriptorsFromCollectionPairs(Integration integration,
            Collection sourceCollection) {

        // Only pairs whose source side is this collection count, and a pair without an artifact
        // filter contributes nothing because the empty Optional streams to no elements.
        return integration.getCollectionPairs().stream()
                .filter(cp -> cp.getSourceCollectionId().equals(sourceCollection.getId()))
                .map(CollectionPair::getArtifactFilter)
                .flatMap(Optional::stream)
                .map(this::getPredicates)
                .flatMap(List::stream)
                .map(this::getFieldDescriptors)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    private List<ArtifactFilterPredicate> getPredicates(ArtifactFilter artifactFilter) {

        // Predicates from every collection partition filter are flattened into one list first, so
        // partition-level conditions are scanned along with the filter's own predicates.
        List<ArtifactFilterPredicate> partitionFilterPredicates = artifactFilter.getCollectionPartitionArtifactFilters()
                .stream()
                .map(CollectionPartitionArtifactFilter::getPredicates)
                .flatMap(List::stream)
                .collect(Collectors.toList());

        // Partition predicates come before the top-level ones, but callers collect into sets, so
        // this order does not affect the result.
        return ImmutableList.<ArtifactFilterPredicate> builder()
                .addAll(partitionFilterPredicates)
                .addAll(artifactFilter.getPredicates())
                .build();
    }

    private Set<FieldDescriptor<?>> getFieldDescriptors(List<ArtifactFilterPredicate> predicates) {
        return predicates.stream()
                .map(this::getFieldDescriptors)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Recursion follows the nesting depth, for example And(Or(a, b), c) yields the descriptors of
     * a, b and c. A predicate subtype not matched here contributes no fields, so any new composite
     * predicate type must be added to these branches or its nested fields are missed.
     */
    private Set<FieldDescriptor<?>> getFieldDescriptors(ArtifactFilterPredicate predicate) {
        if (predicate instanceof AndArtifactFilterPredicate) {
            return getFieldDescriptors(AndArtifactFilterPredicate.class.cast(predicate).getPredicates());
        } else if (predicate instanceof OrArtifactFilterPredicate) {
            return getFieldDescriptors(OrArtifactFilterPredicate.class.cast(predicate).getPredicates());
        } else if (predicate instanceof ArtifactAttributeFilterPredicate) {
            return ImmutableSet.of(ArtifactAttributeFilterPredicate.class.cast(predicate).getFieldDescriptor());
        } else {
            return ImmutableSet.of();
        }
    }
}
