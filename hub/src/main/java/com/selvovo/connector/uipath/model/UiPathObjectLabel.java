/*
 * Named label that converts to a ValueWithLabel built from its name alone, so it can be used
 * wherever a ToValueWithLabel is expected.
 */
package com.selvovo.connector.uipath.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class UiPathObjectLabel implements ValueWithLabels.ToValueWithLabel {
    private String name;

    public String getName() {
        return name;
    }

    @NonNull
    public ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.create(name);
    }
}
