package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a list of values in an object whose "set" field holds the list.
 */
public class BugzillaArrayObject {

    /**
     * Serialized under the JSON key "set" rather than the Java field name.
     */
    @SerializedName("set")
    private final List<String> arrayPayload;

    public BugzillaArrayObject(List<String> arrayPayload) {
        this.arrayPayload = arrayPayload;
    }

}
