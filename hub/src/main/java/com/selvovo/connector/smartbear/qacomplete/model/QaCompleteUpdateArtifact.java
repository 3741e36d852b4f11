package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the update-time form of an artifact, holding dynamic attributes and custom fields to be sent to the
 * server.
 */
public class QaCompleteUpdateArtifact extends QaCompleteArtifact {
    @SerializedName("CustomFields")
    private final List<QaCompleteCustomField> customFields = new ArrayList<>();

    @DynamicAttributes
    private final Map<String, Object> dynamicAttributesToUpdate = new HashMap<>();

    /**
     * Sets a dynamic attribute of the artifact. Custom fields are set through setCustomField instead.
     */
    public void setAttribute(String key, Object value) {
        this.dynamicAttributesToUpdate.put(key, value);
    }

    /**
     * Sets the value of a custom field specified by both ID and name.
     */
    public void setCustomField(String label, String identity, Object value) {
        QaCompleteCustomField custom = new QaCompleteCustomField();

        custom.setName(label);
        custom.setId(identity);
        custom.setValue(value);

        this.customFields.add(custom);
    }
}
