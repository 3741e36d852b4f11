/*
 * Maps a schema response's Property and RelationshipType arrays to field descriptions.
 */
package com.selvovo.connector.aras.innovator.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorSchema {
    @SerializedName("Property")
    @Nullable
    private List<InnovatorField> properties;

    @SerializedName("RelationshipType")
    @Nullable
    private List<InnovatorField> relationships;

    /**
     * Returns a new mutable list with properties first, then relationships. A missing array
     * contributes nothing, so when both are missing the list is empty.
     */
    public List<InnovatorField> getInnovatorFields() {
        final List<InnovatorField> fields = new ArrayList<>();
        if (properties != null) {
            fields.addAll(properties);
        }
        if (relationships != null) {
            fields.addAll(relationships);
        }
        return fields;
    }

}
