/*
 * Holds a custom field option's text and converts it to a labeled value built from that text
 * alone.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class AhaCustomOption implements ValueWithLabels.ToValueWithLabel {

    @SerializedName("text")
    private String text;

    @Override
    public @NonNull ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.create(this.text);
    }

}
