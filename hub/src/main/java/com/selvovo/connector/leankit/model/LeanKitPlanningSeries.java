package com.selvovo.connector.leankit.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

/**
 * Planning series of a board, read from the board's {@code planningSeries} list.
 */
public class LeanKitPlanningSeries implements ValueWithLabels.ToValueWithLabel {

    /**
     * There are no setters: both fields are filled only when the board's JSON is read.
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
        // The id becomes the value and the label the display label. Either may be null if absent
        // from the JSON.
        return ValueWithLabel.create(id, label);
    }
}
