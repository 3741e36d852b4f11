/*
 * Request body carrying only an object type, serialized under object_type.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.gson.annotations.SerializedName;

public class QaSymphonySearchRequest {
    @SerializedName("object_type")
    private final String type;

    public QaSymphonySearchRequest(String type) {
        this.type = type;
    }
}
