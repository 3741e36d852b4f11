/*
 * Gson-mapped definition of a field: its id, label, type text, numeric data type and an optional
 * list of allowed options. The Boolean flags are held as nullable and read back as false when
 * missing. The list getter returns an immutable copy, which is empty when the key was absent. The
 * numeric data type is not exposed raw; it is mapped through the nested enum to a PropertyType,
 * with UNKNOWN for any code the enum does not list.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyField {

    @SerializedName("id")
    private @Nullable
    String id;

    @SerializedName("attribute_type")
    private @Nullable
    String type;

    @SerializedName("label")
    private @Nullable
    String label;

    @SerializedName("required")
    private @Nullable
    Boolean required;

    @SerializedName("data_type")
    private @Nullable
    Integer dataType;

    @SerializedName("allowed_values")
    private @Nullable
    List<QaSymphonyOption> allowedValues;

    @SerializedName("system_field")
    private @Nullable
    Boolean isSystemField;

    @SerializedName("original_name")
    private @Nullable
    String originalName;

    @SerializedName("is_active")
    private @Nullable
    Boolean isActive;

    /**
     * Each constant carries the numeric data_type code that forDataType compares against.
     */
    public enum PropertyType {
        LONG_TEXT(2), 
        UNKNOWN(-1), 
        RICH_TEXT(6), 
        DATE(4), 
        DATE_TIME(9), 
        URL(12);

        private final Integer type;

        @SuppressWarnings("null")
        private PropertyType(Integer type) {
            this.type = type;
        }

        /**
         * A linear scan compares codes with Objects.equals, so a null dataType matches no constant
         * and falls through to UNKNOWN. For example, 4 yields DATE and 3 yields UNKNOWN. A raw -1
         * reaches UNKNOWN by matching that constant's own code.
         */
        static PropertyType forDataType(@Nullable Integer dataType) {
            for (PropertyType propertyType : PropertyType.values()) {
                if (Objects.equals(propertyType.type, dataType)) {
                    return propertyType;
                }
            }
            return UNKNOWN;
        }
    }
    
    public @NonNull
    PropertyType getDataType() {
        return PropertyType.forDataType(dataType);
    }

    public @Nullable
    String getType() {
        return type;
    }

    public @Nullable
    String getId() {
        return id;
    }

    public @Nullable
    String getLabel() {
        return label;
    }

    public boolean isRequired() {
        return required != null && required;
    }
    
    /**
     * This is true whenever the key was present, even for an empty list. getAllowedValues cannot
     * tell these cases apart, since it returns an empty list for both.
     */
    public boolean hasAllowedValues() {
        return allowedValues != null;
    }

    public @NonNull
    List<QaSymphonyOption> getAllowedValues() {
        return allowedValues == null ? ImmutableList.of() : ImmutableList.copyOf(allowedValues);
    }

    public boolean isSystemField() {
        return isSystemField != null && isSystemField;
    }

    public @Nullable
    String getOriginalName() {
        return originalName;
    }
    
    public boolean isActive() {
        return isActive != null && isActive;
    }

    @SuppressWarnings("null")
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).add("originalName", originalName).add("dataType", dataType)
                .add("type", type).add("label", label).add("required", required).add("isSystemField", isSystemField)
                .add("isActive", isActive).toString();
    }
}
