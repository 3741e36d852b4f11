/*
 * Gson model of a custom field definition: its field type, value and whether it is required.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

public class TargetprocessCustomFieldSchema extends TargetprocessNamedEntity {
    @SerializedName("Required")
    private Boolean required;
    @SerializedName("FieldType")
    private String fieldType;
    @SerializedName("Value")
    private String value;

    public String getValue() {
        return value;
    }

    /**
     * A missing or null Required flag counts as not required.
     */
    public boolean isRequired() {
        return Boolean.TRUE.equals(required);
    }

    public String getFieldType() {
        return fieldType;
    }

}
