/*
 * Gson-mapped custom field as Asana returns it, holding its kind, the options an enum field
 * offers, and separate slots for a number, text, single-enum or multi-enum value, all read through
 * plain getters.
 */
package com.selvovo.connector.asana.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("nullness")
public class AsanaCustomField extends AsanaNamedResource {
    /**
     * Gson only assigns keys it finds in the JSON, so any value slot below whose key is absent
     * stays null.
     */
    private String type;

    @SerializedName("enum_options")
    private List<AsanaEnumOption> enumOptions;

    @SerializedName("number_value")
    private Double numberValue;

    @SerializedName("text_value")
    private String textValue;

    @SerializedName("enum_value")
    private AsanaEnumOption enumValue;

    @SerializedName("multi_enum_values")
    private List<AsanaEnumOption> multiEnumValues;

    /**
     * Boxed, so a missing precision reads as null rather than zero.
     */
    private Integer precision;

    private String description;

    public String getType() {
        return type;
    }

    public List<AsanaEnumOption> getEnumOptions() {
        return enumOptions;
    }

    public Double getNumberValue() {
        return numberValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public AsanaEnumOption getEnumValue() {
        return enumValue;
    }

    public List<AsanaEnumOption> getMultiEnumValues() {
        return multiEnumValues;
    }

    public Integer getPrecision() {
        return precision;
    }

    public String getDescription() {
        return description;
    }
}
