package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Value of one field of an object, as listed in the object's "properties".
 */
public class QaSymphonyProperty {

    @SerializedName("field_id")
    private @Nullable
    Long id;

    @SerializedName("field_value")
    private @Nullable
    String value;

    /**
     * This no-argument constructor is for Gson.
     */
    QaSymphonyProperty() {
        // for Gson
    }

    /**
     * The id may not be null here, although one read from JSON can be.
     */
    public QaSymphonyProperty(Long id, @Nullable String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * The field id as a string, which is the identity of the matching schema field.
     */
    public @Nullable
    String getId() {
        // A null id stays null rather than becoming the string "null". Field 42 gives "42".
        return id == null ? null : String.valueOf(id);
    }

    public @Nullable
    String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The value is left out, so field contents do not end up in logs.
        return MoreObjects.toStringHelper(this).add("id", id).toString();
    }
}
