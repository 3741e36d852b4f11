/*
 * Derives workflow data from the stateTransitions value of a type's metadata. It returns a map
 * from each source state id to its target state ids, and the list of states a new item may start
 * in. Each source entry is a state work item whose own targetStates value lists the states
 * reachable from it, and entries without an id are skipped. Every public call re-reads the
 * metadata, so nothing is cached between calls.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Represents state transitions.
 */
public class IntegrityStateTransitions {

    /**
     * The only state held; both public methods recompute their results from it.
     */
    private final IntegritySchemaMetadata schemaMetadata;

    public IntegrityStateTransitions(IntegritySchemaMetadata schemaMetadata) {
        this.schemaMetadata = schemaMetadata;
    }

    /**
     * Returns the default state IDs based on the schema metadata.
     */
    public List<String> getDefaultStateIds() {
        // With no built-in Unspecified source, the result is empty. If Unspecified has no targets
        // or targets itself, the result is its own id alone. Otherwise the result is its target
        // ids, so targets [Submitted, Draft] give [Submitted, Draft] and targets [Unspecified,
        // Submitted] give [Unspecified].
        Optional<IntegrityWorkItem> unspecifiedSourceState = getUnspecifiedSourceState();
        if (!unspecifiedSourceState.isPresent()) {
            return ImmutableList.of();
        }
        List<IntegrityWorkItem> unspecifiedTargetStates = getTargetStatesForUnspecified(unspecifiedSourceState.get());

        return isUnspecifiedStateTheDefault(unspecifiedTargetStates) ? ImmutableList.of(Preconditions.checkNotNull(unspecifiedSourceState.get()
                .getId())) : Collections.unmodifiableList(getStateIds(unspecifiedTargetStates));
    }

    /**
     * Returns a map of source state IDs to target state IDs.
     */
    public Map<String, Collection<String>> getSourceToTargetStates() {
        // ArrayListMultimap keeps each source's target order and duplicates. A source with no
        // non-null target ids gets no key at all, because a multimap holds no empty entries. The
        // returned map is read-only.
        Multimap<String, String> sourceToTargetStates = ArrayListMultimap.create();

        getSourceStates().stream()
                .forEach(sourceState -> addTargetStatesForSourceState(sourceToTargetStates, sourceState));

        return ImmutableListMultimap.copyOf(sourceToTargetStates).asMap();
    }

    /**
     * Targets with a null id are skipped; the source id is non-null because getSourceStates
     * already filtered on it.
     */
    private void addTargetStatesForSourceState(Multimap<String, String> sourceToTargetStates,
            IntegrityWorkItem sourceState) {
        getTargetStates(sourceState).stream()
                .map(IntegrityWorkItem::getId)
                .filter(Objects::nonNull)
                .forEach(targetStateId -> sourceToTargetStates.put(sourceState.getId(), targetStateId));
    }

    private Optional<IntegrityWorkItem> getUnspecifiedSourceState() {
        return getSourceStates().stream()
                .filter(this::isUnspecifiedState)
                .findFirst();
    }

    private List<IntegrityWorkItem> getSourceStates() {
        return getStateTransitions().stream()
                .filter(this::isValidState)
                .collect(Collectors.toList());
    }

    /**
     * A missing stateTransitions value gives an empty list, which makes both public methods return
     * empty results.
     */
    private List<IntegrityWorkItem> getStateTransitions() {
        IntegrityTypeValue stateTransitions = schemaMetadata.getTypeInfo()
                .getIntegrityTypeValueByName("stateTransitions");
        return stateTransitions != null ? stateTransitions.getWorkItems() : ImmutableList.of();
    }

    private boolean isValidState(IntegrityWorkItem stateDescriptor) {
        return stateDescriptor.getId() != null;
    }

    /**
     * Both the built-in context and the exact id must match, so a state called Unspecified in
     * another context does not count.
     */
    private boolean isUnspecifiedState(IntegrityWorkItem stateDescriptor) {
        String stateId = stateDescriptor.getId();
        String context = stateDescriptor.getContext();
        return "im.State.BuiltIn".equals(context)
                && "Unspecified".equals(stateId);
    }

    /**
     * Null items are removed so the later checks can call getId and isUnspecifiedState on each
     * entry.
     */
    private List<IntegrityWorkItem> getTargetStatesForUnspecified(IntegrityWorkItem unspecifiedSourceState) {
        return getTargetStates(unspecifiedSourceState)
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private List<IntegrityWorkItem> getTargetStates(IntegrityWorkItem sourceState) {
        IntegrityTypeValue targetStates = sourceState.getIntegrityTypeValueByName("targetStates");
        return targetStates != null ? targetStates.getWorkItems() : ImmutableList.of();
    }

    /**
     * An empty target list also makes Unspecified the default, as does a self-transition.
     */
    private boolean isUnspecifiedStateTheDefault(List<IntegrityWorkItem> unspecifiedTargetStates) {
        return unspecifiedTargetStates.isEmpty() || unspecifiedStateHasSelfTransition(unspecifiedTargetStates);
    }

    private boolean unspecifiedStateHasSelfTransition(List<IntegrityWorkItem> unspecifiedTargetStates) {
        return unspecifiedTargetStates.stream().anyMatch(this::isUnspecifiedState);
    }

    private List<String> getStateIds(List<IntegrityWorkItem> states) {
        return states.stream()
                .map(IntegrityWorkItem::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
}
