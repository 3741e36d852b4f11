package com.selvovo.hub.transform;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base class for configuration data used by Value transformation builders that need to map values in discrete
 * sets.
 *
 * @param <M> the type of mapping the configuration maintains
 * @param <S> the type of source value the mappings map from
 * @param <T> the type of target value the mappings map to
 */
public abstract class ValueMappingConfiguration<M extends ValueMapping<S, T>, S, T> implements
ValueTransformationConfiguration {
    private final List<M> mappings;
    private final boolean copyUnmappedByLabel;

    protected ValueMappingConfiguration(@NonNull List<M> mappings, boolean copyUnmappedByLabel) {
        // The list is copied into an immutable list, so later changes to the caller's list are not
        // seen, and getMappings can hand it out without letting callers change it.
        this.mappings = ImmutableList.copyOf(mappings);
        this.copyUnmappedByLabel = copyUnmappedByLabel;
    }

    /**
     * Return the mapping for the given source value, or return null if none exists.
     */
    @Nullable
    public M getMapping(@Nullable S source) {
        // The first matching mapping wins, so when two mappings match the same source, the order
        // of the list decides which one is used. The result is null when none match.
        return mappings.stream().filter(mapping -> mapping.matchesSourceValue(source)).findFirst().orElse(null);
    }

    /**
     * Return all mappings with the given target value, or an empty list if there are none.
     */
    public List<M> getMappingsWithTarget(@Nullable T target) {
        // Unlike getMapping, this collects every match, because several sources may map to one
        // target.
        return mappings.stream().filter(mapping -> mapping.matchesTargetValue(target)).collect(Collectors.toList());
    }

    /**
     * Return true if labels that do not match a mapping label but are present as a value on the target field should be
     * copied to the target value.
     */
    public boolean isCopyUnmappedByLabel() {
        return copyUnmappedByLabel;
    }

    public List<M> getMappings() {
        return mappings;
    }
}
