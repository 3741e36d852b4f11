/*
 * Diffs two lists of field or constant value mappings by their endpoints rather than by full
 * equality. A mapping whose endpoints survive but whose other settings change is therefore paired
 * as an update, not reported as removed and added. Each mapping is wrapped in an object whose
 * equals and hashCode look only at its endpoints. Set difference and intersection of the wrapped
 * keys then give the added, removed and matched groups. MappingDelta computes all three groups
 * eagerly in its constructor, and the two compute methods choose which wrapper is used.
 */
package com.selvovo.internal.hub.mapping;

import com.google.common.collect.Sets;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Computes the difference between two lists of mappings, which isn't just simply using an equals (i.e. if a map is
 * removed and an equivalent mapping is added, that is an update, not an add and a remove)
 */
@Component
class MappingDeltaComputer {

    /**
     * Lets the generic delta code get the original mapping back from a wrapper after the set
     * operations.
     */
    private static interface MappingEquivalentEndpointWrapper<T extends Mapping> {
        T getMapping();
    }

    @Getter
    @RequiredArgsConstructor
    private static class ConstantValueMappingEquivalentEndpointWrapper
            implements MappingEquivalentEndpointWrapper<ConstantValueMapping> {

        @NonNull
        private final ConstantValueMapping mapping;

        /**
         * Only targets count here: two constant mappings that write to the same targets with
         * different values are matched as an update.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            ConstantValueMappingEquivalentEndpointWrapper other = (ConstantValueMappingEquivalentEndpointWrapper) obj;
            return Objects.equals(mapping.getTargets(), other.mapping.getTargets());
        }

        @Override
        public int hashCode() {
            return Objects.hash(mapping.getTargets());
        }

    }

    @Getter
    @RequiredArgsConstructor
    private static class FieldMappingEquivalentEndpointWrapper implements MappingEquivalentEndpointWrapper<FieldMapping> {

        @NonNull
        private final FieldMapping mapping;

        /**
         * Field mappings match only when both their sources and their targets are equal.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            FieldMappingEquivalentEndpointWrapper other = (FieldMappingEquivalentEndpointWrapper) obj;
            return Objects.equals(mapping.getSources(), other.mapping.getSources()) && Objects
                    .equals(mapping.getTargets(), other.mapping.getTargets());
        }

        /**
         * hashCode uses exactly the fields that equals compares, which the HashMap keys and set
         * operations below depend on.
         */
        @Override
        public int hashCode() {
            return Objects.hash(mapping.getSources(), mapping.getTargets());
        }

    }

    @Getter
    private static abstract class MappingDelta<T extends Mapping> {

        private final Set<T> added;
        private final Set<T> removed;
        private final Map<T, T> currentToOriginalMappingsWithSameEndpoints;

        /**
         * Neither list may contain two mappings with equal endpoints, because Collectors.toMap
         * throws IllegalStateException on a duplicate key.
         */
        MappingDelta(@NonNull List<T> mappings, @NonNull List<T> original,
                @NonNull Function<T, MappingEquivalentEndpointWrapper<T>> wrapFunction) {
            Map<MappingEquivalentEndpointWrapper<T>, T> wrappedToMapping = wrap(mappings, wrapFunction);
            Map<MappingEquivalentEndpointWrapper<T>, T> wrappedOriginalToMapping = wrap(original, wrapFunction);

            // Example: with current endpoints {A, B} and original endpoints {B, C}, A is added, C
            // is removed, and B maps its current mapping to its original mapping.
            added = unwrap(Sets.difference(wrappedToMapping.keySet(), wrappedOriginalToMapping.keySet()));
            removed = unwrap(Sets.difference(wrappedOriginalToMapping.keySet(), wrappedToMapping.keySet()));
            // Each shared wrapper key is looked up in both maps to pair the current mapping with
            // the original mapping that has the same endpoints.
            currentToOriginalMappingsWithSameEndpoints = Sets
                    .intersection(wrappedOriginalToMapping.keySet(), wrappedToMapping.keySet()).stream()
                    .collect(Collectors.toMap(wrappedToMapping::get, wrappedOriginalToMapping::get));
        }

        private Map<MappingEquivalentEndpointWrapper<T>, T> wrap(List<T> mappings,
                Function<T, MappingEquivalentEndpointWrapper<T>> wrapFunction) {
            return mappings.stream().collect(Collectors.toMap(wrapFunction, m -> m));
        }

        /**
         * Unwrapping collects into a set whose iteration order is unspecified.
         */
        private Set<T> unwrap(Set<MappingEquivalentEndpointWrapper<T>> wrapped) {
            return wrapped.stream().map(MappingEquivalentEndpointWrapper::getMapping).collect(Collectors.toSet());
        }

    }

    /**
     * The constructor is private, so only computeFieldMappingDelta in the enclosing class creates
     * instances.
     */
    static class FieldMappingDelta extends MappingDelta<FieldMapping> {

        private FieldMappingDelta(@NonNull List<FieldMapping> mappings, @NonNull List<FieldMapping> original) {
            super(mappings, original, FieldMappingEquivalentEndpointWrapper::new);
        }

    }

    /**
     * The constructor is private, so only computeConstantValueMappingDelta creates instances.
     */
    static class ConstantValueMappingDelta extends MappingDelta<ConstantValueMapping> {

        private ConstantValueMappingDelta(@NonNull List<ConstantValueMapping> mappings,
                @NonNull List<ConstantValueMapping> original) {
            super(mappings, original, ConstantValueMappingEquivalentEndpointWrapper::new);
        }

    }

    /**
     * The first list is treated as the current state and the second as the original, so swapping
     * them swaps added and removed.
     */
    FieldMappingDelta computeFieldMappingDelta(List<FieldMapping> mappings, List<FieldMapping> originalMappings) {
        return new FieldMappingDelta(mappings, originalMappings);
    }

    ConstantValueMappingDelta computeConstantValueMappingDelta(List<ConstantValueMapping> mappings,
            List<ConstantValueMapping> originalMappings) {
        return new ConstantValueMappingDelta(mappings, originalMappings);
    }

}
