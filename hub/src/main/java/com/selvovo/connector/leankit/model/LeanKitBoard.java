/*
 * Board object whose getters never return null: each absent collection is replaced by an empty
 * immutable list or set. Card types are also filtered so that only entries flagged as card types
 * reach callers, typed as plain options.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitBoard extends LeanKitOption {

    @Nullable
    private Set<String> tags;
    @Nullable
    private List<LeanKitCardType> cardTypes;
    @Nullable
    private List<LeanKitLane> lanes;
    @Nullable
    private List<LeanKitPriority> priorities;
    @Nullable
    private List<LeanKitPlanningSeries> planningSeries;

    /**
     * Entries whose isCardType flag is false are dropped, e.g. types A (true) and B (false) give
     * [A]; a missing list gives an empty result.
     */
    public List<LeanKitOption> getCardTypes() {
        List<LeanKitCardType> types = MoreObjects.firstNonNull(cardTypes, ImmutableList.of());
        return types.stream().filter(type -> type.isCardType()).collect(Collectors.toList());
    }

    public List<LeanKitPriority> getPriorities() {
        return MoreObjects.firstNonNull(priorities, ImmutableList.of());
    }

    public List<LeanKitLane> getLanes() {
        return MoreObjects.firstNonNull(lanes, ImmutableList.of());
    }

    public Set<String> getTags() {
        return MoreObjects.firstNonNull(tags, ImmutableSet.of());
    }

    public List<LeanKitPlanningSeries> getPlanningSeries() {
        return MoreObjects.firstNonNull(planningSeries, ImmutableList.of());
    }

}
