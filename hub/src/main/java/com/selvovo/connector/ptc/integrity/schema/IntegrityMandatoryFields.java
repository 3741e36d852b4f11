package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.base.MoreObjects;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Extracts mandatory fields for each state from the information contained in {@code IntegritySchemaMetadata}, and
 * facilitates retrieval by state ID.
 * <p>
 * Instances of this class should not be not retained, as they not update when metadata is refreshed.
 */
public class IntegrityMandatoryFields {
    /**
     * Immutable copy taken at construction, so later metadata changes are not reflected.
     */
    private final ImmutableSetMultimap<String, String> mandatoryFieldsByState;

    public IntegrityMandatoryFields(IntegritySchemaMetadata schemaMetadata) {
        mandatoryFieldsByState = ImmutableSetMultimap
                .<String, String> copyOf(initializeMandatoryFieldsByState(schemaMetadata.getTypeInfo()));
    }

    private HashMultimap<String, String> initializeMandatoryFieldsByState(IntegrityWorkItem typeInfo) {
        HashMultimap<String, String> mandatoryFieldsForState = HashMultimap.create();
        getStates(typeInfo).stream()
                .filter(Objects::nonNull)
                .forEach(state -> addMandatoryFieldsForState(state, mandatoryFieldsForState));
        return mandatoryFieldsForState;
    }

    private List<IntegrityWorkItem> getStates(IntegrityWorkItem typeInfo) {
        // A missing "mandatoryFields" value, or one with null work items, yields no states, so
        // every field is then optional.
        IntegrityTypeValue mandatoryFields = typeInfo.getIntegrityTypeValueByName("mandatoryFields");
        if (mandatoryFields == null) {
            return ImmutableList.of();
        }
        List<IntegrityWorkItem> states = mandatoryFields.getWorkItems();
        return MoreObjects.firstNonNull(states, ImmutableList.of());
    }

    /**
     * States with a null id and null field ids are skipped rather than stored, since the multimap
     * would reject nulls.
     */
    private void addMandatoryFieldsForState(IntegrityWorkItem state, HashMultimap<String, String> multiMap) {
        String stateId = state.getId();
        if (stateId != null) {
            getFieldIds(state).stream()
                    .filter(Objects::nonNull)
                    .forEach(fieldId -> multiMap.put(stateId, fieldId));
        }
    }

    private List<String> getFieldIds(IntegrityWorkItem state) {
        IntegrityTypeValue fields = state.getIntegrityTypeValueByName("fields");
        return fields != null ? fields.getItemIds() : ImmutableList.of();
    }

    /**
     * @param stateId
     *            the ID of a state
     * @return an unmodifiable set of IDs of fields which are mandatory for the specified state, or an empty set if
     *         characteristics or specified state cannot be found for the state, or there are no mandatory fields
     */
    public Set<String> getMandatoryFields(String stateId) {
        // An ImmutableSetMultimap returns an empty set for an unknown or null state id, never
        // null, so the null branch is never taken.
        Set<String> mandatoryFields = mandatoryFieldsByState.get(stateId);
        return mandatoryFields != null ? Collections.unmodifiableSet(mandatoryFields) : ImmutableSet.of();
    }
}
