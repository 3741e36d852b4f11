/*
 * Top-level planning increment with an id, a label and nested sub-level increments.
 * toValueWithLabel pairs the id with the label for option lists, while getSubLevelIncrements
 * exposes the children.
 */
package com.selvovo.connector.leankit.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.List;

public class LeanKitTopLevelPlanningIncrements implements ValueWithLabels.ToValueWithLabel {

    private final String id;

    private final String label;

    private final List<LeanKitSubLevelPlanningIncrements> increments;

    public LeanKitTopLevelPlanningIncrements(String id, String label,
            List<LeanKitSubLevelPlanningIncrements> increments) {
        this.id = id;
        this.label = label;
        this.increments = increments;
    }

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Returns an empty immutable list in place of a null increments field; otherwise it returns
     * the stored list itself, not a copy.
     */
    public List<LeanKitSubLevelPlanningIncrements> getSubLevelIncrements() {
        return MoreObjects.firstNonNull(this.increments, ImmutableList.of());
    }

    @Override
    public ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.create(id, label);
    }

}
