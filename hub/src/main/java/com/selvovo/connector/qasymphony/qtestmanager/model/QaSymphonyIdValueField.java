package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A field value that refers to another server item by id, such as a status or a linked test case.
 */
public class QaSymphonyIdValueField {

    @SerializedName("id")
    private @Nullable
    Long id;

    /**
     * This no-argument constructor is for Gson.
     */
    QaSymphonyIdValueField() {
        // for Gson
    }

    /**
     * A null id is allowed and leaves the reference empty.
     */
    public QaSymphonyIdValueField(@Nullable Long id) {
        this.id = id;
    }

    /**
     * The getter returns null when the JSON had no id, or when the object was built with null.
     */
    public @Nullable
    Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", id).toString();
    }
}
