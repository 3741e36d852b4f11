/*
 * Gson-mapped allowed value of a field, which can be turned into a ValueWithLabel builder. Its
 * isActive and isDefault flags read as false when missing.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyOption {

    @SerializedName("value")
    private @Nullable
    String id;

    @SerializedName("label")
    private @Nullable
    String label;

    @SerializedName("is_active")
    private @Nullable
    Boolean isActive;

    @SerializedName("is_default")
    private @Nullable
    Boolean isDefault;
    
    @SerializedName("order")
    private @Nullable
    Integer order;

    QaSymphonyOption() {
        // Hide
    }

    public ValueWithLabelBuilder toValueWithLabelBuilder() {
        // An option without an id cannot form a value, so this throws ConnectorException instead
        // of returning a partial builder.
        if (id == null) {
            throw new ConnectorException("Unable to create value with label without parameters");
        }
        ValueWithLabelBuilder builder = ValueWithLabel.builder().id(Preconditions.checkNotNull(id));
        // With no label, the builder is returned carrying only the id.
        if (label != null) {
            // Only an explicit false marks the option inactive here; null counts as active, even
            // though isActive() returns false for null.
            if (isActive != null && !isActive) {
                label += " [Inactive]";
            }
            builder.label(Preconditions.checkNotNull(label));
        }
        return builder;
    }

    public boolean isActive() {
        return isActive != null && isActive;
    }

    public boolean isDefault() {
        return isDefault != null && isDefault;
    }

    public @Nullable
    String getId() {
        return id;
    }

    public @Nullable
    String getLabel() {
        return label;
    }
    
    public @Nullable
    Integer getOrder() {
        return order;
    }

    @SuppressWarnings("null")
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(QaSymphonyOption.class).add("value", id).add("label", label)
                .add("isActive", isActive).add("isDefault", isDefault).add("order", order).toString();
    }
}
