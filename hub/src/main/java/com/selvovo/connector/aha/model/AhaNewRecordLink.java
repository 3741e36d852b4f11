/*
 * Describes a link to create by a record's type and id plus a link type id; the final fields are
 * set once and serialized under snake_case keys.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

public class AhaNewRecordLink {

    @SerializedName("record_type")
    private final String recordType;

    @SerializedName("record_id")
    private final String recordId;

    @SerializedName("link_type")
    private final String linkType;

    public AhaNewRecordLink(String recordType, String recordId, String linkType) {
        this.recordType = recordType;
        this.recordId = recordId;
        this.linkType = linkType;
    }

}
