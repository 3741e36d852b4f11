/*
 * Keeps at most one flow per field identity for a single schema, and converts between those
 * entries and FieldFlow lists. Flows come in through addFlow, which requires the field to exist in
 * the schema, or through addFlows, which skips flows whose field does not resolve in the schema.
 * Both first remove any entry with the same identity, so the newest flow wins. toFieldFlows turns
 * the current map back into an immutable list, and hasSameFlow compares a given flow with the
 * stored one.
 */
package com.selvovo.internal.hub.integration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.FieldFlow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class ModelFieldFlows {

    /**
     * Keys are descriptors, but several descriptors can share an identity; one-per-identity is
     * kept by removeFlowsWithSameId, not by the map itself.
     */
    private final Map<FieldDescriptor<?>, FieldFlow.Flow> flowsByField;
    private final Schema schema;

    ModelFieldFlows(Schema schema) {
        this.flowsByField = new HashMap<>();
        this.schema = Preconditions.checkNotNull(schema);
    }

    /**
     * Throws IllegalArgumentException if the schema lacks the field, or NullPointerException on a
     * null flow, before the map is touched.
     */
    public void addFlow(Field<?> field, FieldFlow.Flow flow) {
        Preconditions.checkArgument(schema.hasField(field));
        Preconditions.checkNotNull(flow);

        FieldDescriptor<?> descriptor = FieldDescriptor.from(field);
        removeFlowsWithSameId(descriptor);

        this.flowsByField.put(descriptor, flow);
    }

    /**
     * Matching keys are collected into a list first so the key set is not modified while it is
     * streamed. removeAll then drops each of them, for example keys A(id 1) and B(id 2) with an
     * incoming C(id 1) leave only B.
     */
    private void removeFlowsWithSameId(FieldDescriptor<?> flowingField) {
        this.flowsByField.keySet().stream()
                .filter(fd -> flowingField.getIdentity().equals(fd.getIdentity()))
                .collect(Collectors.collectingAndThen(Collectors.toList(), flowsByField.keySet()::removeAll));
    }

    public boolean hasSameFlow(FieldFlow fieldFlow) {
        // Looks up by the exact descriptor, not by identity; with no stored entry get returns null
        // and equals gives false.
        return fieldFlow.getFlow().equals(flowsByField.get(fieldFlow.getModelField()));
    }

    public ModelFieldFlows addFlows(List<FieldFlow> flows) {
        // Within one list, a later flow replaces an earlier one that has the same identity.
        flows.stream()
                .filter(this::isValidFlow)
                .forEach(fieldFlow -> {
                    FieldDescriptor<?> flowingField = fieldFlow.getModelField();
                    removeFlowsWithSameId(flowingField);
                    this.flowsByField.put(flowingField, fieldFlow.getFlow());
                });
        return this;
    }

    private boolean isValidFlow(FieldFlow fieldFlow) {
        return fieldFlow.getModelField().resolveWithin(schema).isPresent();
    }

    public List<FieldFlow> toFieldFlows() {
        // The order follows HashMap iteration, not the order in which flows were added.
        return flowsByField.entrySet().stream()
                .map(entry -> FieldFlow.create(entry.getKey(), entry.getValue()))
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass());
        // Each entry is labelled by the field's log identity.
        this.flowsByField.forEach((field, flow) -> helper.add(field.logIdentity(), flow));
        return helper.toString();
    }
}
