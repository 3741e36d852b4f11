/*
 * Request body for an object history query, holding an object type, a fixed list of fields to
 * return, and a query string that pins the object id.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.spi.UriUtil;

import java.util.Arrays;
import java.util.List;

public class QaSymphonyQueryObjectHistoryRequest {
    @SerializedName("object_type")
    private final String objectType;

    /**
     * Always asks for the same three fields; created and author_id are the two that
     * QaSymphonyHistory maps.
     */
    @SerializedName("fields")
    private final List<String> fields = Arrays.asList("created", "id", "author_id");

    @SerializedName("object_query")
    private final String objectQuery;

    public QaSymphonyQueryObjectHistoryRequest(String objectType, Long objectId) {
        this.objectType = objectType;
        // Fills the {0} placeholder in the query template with objectId.
        this.objectQuery = UriUtil.replaceUriVariables("id = {0}", new Object[] { objectId });
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("objectType", objectType).add("fields", fields)
                .add("objectQuery", objectQuery).toString();
    }
}
