package com.selvovo.connector.leankit.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

/**
 * Sub-level planning increment nested in a top-level increment.
 */
public class LeanKitSubLevelPlanningIncrements implements ValueWithLabels.ToValueWithLabel {

    /**
     * There are no setters: both fields are filled only when the increments' JSON is read.
     */
    private String id;

    private String label;

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public ValueWithLabel toValueWithLabel() {
        // The id becomes the value and the label the display label, as for planning series.
        return ValueWithLabel.create(id, label);
    }
}
