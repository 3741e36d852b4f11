package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

/**
 * A custom field definition. The key identifies the field within its record type and is the key
 * of the field's value in an item's custom_fields; the id is unique within the product and
 * addresses the definition itself, for example its options.
 */
public class AhaCustomField {

    /**
     * Not interchangeable with the key: this id addresses the definition and is the value of the
     * CUSTOM_FIELD_PRODUCT_UNIQUE_ID field property, while an item's custom field values are
     * looked up by key.
     */
    @SerializedName("id")
    private String idUniqueWithinProduct;

    @SerializedName("key")
    private String idUniqueWithinType;

    @SerializedName("name")
    private String name;

    /**
     * The definition class, for example "CustomFieldDefinitions::TextField".
     */
    @SerializedName("type")
    private String type;

    public String getIdUniqueWithinProduct() {
        return this.idUniqueWithinProduct;
    }

    public String getIdUniqueWithinType() {
        return this.idUniqueWithinType;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }
}
