/*
 * Holds all workflow states ordered by their position value and picks, from a set of candidate
 * ids, the one that comes first in that order.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.base.MoreObjects;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All states.
 */
class IntegrityStates {
    private final List<IntegrityWorkItem> allStatesSortedByPosition;

    public IntegrityStates(List<IntegrityWorkItem> allStates) {
        this.allStatesSortedByPosition = sortStatesByPosition(allStates);
    }

    /**
     * Null entries are dropped, and a state without a position sorts last through
     * Integer.MAX_VALUE. List.sort is stable, so states with equal positions keep their input
     * order.
     */
    private List<IntegrityWorkItem> sortStatesByPosition(List<IntegrityWorkItem> states) {
        List<IntegrityWorkItem> statesCopy = states.stream().filter(Objects::nonNull).collect(Collectors.toList());
        statesCopy.sort(Comparator.comparing(this::getPosition));

        return Collections.unmodifiableList(statesCopy);
    }

    private Integer getPosition(IntegrityWorkItem state) {
        return MoreObjects.firstNonNull(state.getIntegerValue("position"), Integer.MAX_VALUE);
    }

    /**
     * Given positions A=2, B=1 and C unset, the ids [A, C] yield A. If no id matches, the result
     * is empty, and duplicate ids have no effect.
     */
    Optional<String> getHighestPriorityState(List<String> stateIds) {
        Set<String> stateIdsSet = new HashSet<>(stateIds);

        return allStatesSortedByPosition.stream()
                .filter(state -> stateIdsSet.contains(state.getId()))
                .map(IntegrityWorkItem::getId)
                .findFirst();
    }
}
