/*
 * Reads the custom_field_definitions list; the getter returns null when the key is absent.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AhaCustomFieldResponse {

    @SerializedName("custom_field_definitions")
    private List<AhaCustomField> customFields;

    public List<AhaCustomField> getCustomFields() {
        return this.customFields;
    }

}
