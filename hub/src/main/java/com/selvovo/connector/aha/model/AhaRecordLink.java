/*
 * Holds one existing link between two records as read from JSON: the link's own id, its link type
 * id, and the id and type of both the parent record and the child record. Each getter returns the
 * raw string, or null for any key the response omits, so callers must check before using a value.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

public class AhaRecordLink {
    @SerializedName("link_type_id")
    private String linkTypeId;
    @SerializedName("parent_record_id")
    private String parentRecordId;
    @SerializedName("parent_record_type")
    private String parentRecordType;
    @SerializedName("child_record_id")
    private String childRecordId;
    @SerializedName("child_record_type")
    private String childRecordType;
    @SerializedName("id")
    private String id;

    public String getLinkTypeId() {
        return this.linkTypeId;
    }

    public String getParentRecordId() {
        return this.parentRecordId;
    }

    public String getParentRecordType() {
        return this.parentRecordType;
    }

    public String getChildRecordId() {
        return this.childRecordId;
    }

    public String getChildRecordType() {
        return this.childRecordType;
    }

    public String getId() {
        return this.id;
    }

}
