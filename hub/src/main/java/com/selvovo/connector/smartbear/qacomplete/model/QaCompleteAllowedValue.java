/*
 * Holds one permitted key and value for a field with a fixed set of choices, filled from JSON by
 * Gson since it has no setters. It converts into the shared ValueWithLabel type, built from the
 * key and the value.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents some field value that is allowed by some field having a fixed set of possible values.
 */
public class QaCompleteAllowedValue implements ValueWithLabels.ToValueWithLabel {
    @Nullable
    @SerializedName("key")
    private String key;

    @Nullable
    @SerializedName("value")
    private String value;

    @Nullable
    public String getKey() {
        return this.key;
    }

    @Nullable
    public String getValue() {
        return this.value;
    }

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        // Both parts are required, so a half-filled entry fails here with a ConnectorException
        // rather than yielding a ValueWithLabel with one side missing.
        if (null == this.key || null == this.value) {
            throw new ConnectorException("Value with label must have both a key and a value");
        }

        return ValueWithLabel.create(Preconditions.checkNotNull(this.key), Preconditions.checkNotNull(this.value));
    }
}
