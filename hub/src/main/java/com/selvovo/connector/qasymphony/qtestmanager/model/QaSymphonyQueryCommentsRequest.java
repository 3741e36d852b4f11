/*
 * Request body naming an object type and, optionally, one object id. By default Gson leaves the
 * object key out when id is null, as it is after the one-argument constructor.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.gson.annotations.SerializedName;

public class QaSymphonyQueryCommentsRequest {

    @SerializedName("object_type")
    private final String type;

    @SerializedName("object")
    private String id;

    public QaSymphonyQueryCommentsRequest(String type) {
        this.type = type;
    }

    public QaSymphonyQueryCommentsRequest(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
