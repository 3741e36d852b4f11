/*
 * Walks a predicate tree to find which field descriptors it references: And and Or nodes are
 * opened recursively through getPredicates, and each attribute predicate contributes its own
 * descriptor.
 */
package com.selvovo.hub.integration.filter;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Raw types let the code read getFieldDescriptor from the generic attribute base class without
 * knowing its type arguments.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
@Component
public class ArtifactFilterPredicateInspector {

    public Set<FieldDescriptor<?>> getReferencedFields(ArtifactFilterPredicate predicate) {
        if (predicate instanceof AndArtifactFilterPredicate) {
            return getReferencedFields(AndArtifactFilterPredicate.class.cast(predicate).getPredicates());
        }

        if (predicate instanceof OrArtifactFilterPredicate) {
            return getReferencedFields(OrArtifactFilterPredicate.class.cast(predicate).getPredicates());
        }

        if (predicate instanceof ArtifactAttributeFilterPredicate) {
            return ImmutableSet.of(((ArtifactAttributeFilterPredicate) predicate).getFieldDescriptor());
        }

        // Any predicate outside these three families fails here rather than quietly contributing
        // no fields.
        throw new IllegalArgumentException("Unknown predicate type");
    }

    // Looks only at the given node: a composite yields empty even when its children reference
    // fields.
    public Optional<FieldDescriptor<?>> getDirectlyReferencedFieldDescriptor(ArtifactFilterPredicate predicate) {
        if (predicate instanceof ArtifactAttributeFilterPredicate) {
            return Optional.of(((ArtifactAttributeFilterPredicate) predicate).getFieldDescriptor());
        }

        return Optional.empty();
    }

    private Set<FieldDescriptor<?>> getReferencedFields(List<ArtifactFilterPredicate> predicates) {
        // Collecting into a Set removes repeats, e.g. (a AND (b OR a)) yields {a, b}.
        return predicates.stream()
            .map(this::getReferencedFields)
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }
}
