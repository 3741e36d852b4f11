package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A custom field of an artifact, identified by its id (e.g. "Custom1") and carrying its name and value. Requests
 * send the capitalized names; responses are read from the lower case ones.
 */
public class QaCompleteCustomField {
    /**
     * Gson writes the first name and accepts either name on read. If a body holds both keys, the
     * one read last wins.
     */
    @Nullable
    @SerializedName(value = "Id", alternate = "id")
    private String id;

    @Nullable
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * The value is typed as Object because its JSON type varies. Gson reads numbers here as Double
     * and objects as maps.
     */
    @Nullable
    @SerializedName(value = "Value", alternate = "value")
    private Object value;

    @Nullable
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Nullable
    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
