/*
 * A note as returned by the server: the inherited description plus id, timestamps and author's
 * user name, all raw JSON strings that may be null.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a note on an artifact.
 */
public class QaCompleteNote extends QaCompleteNewNote {
    /**
     * Unlike QaCompleteFile, this id is returned as-is and may be null.
     */
    @Nullable
    @SerializedName("id")
    private String id;

    @Nullable
    @SerializedName("date_created")
    private String dateCreated;

    @Nullable
    @SerializedName("date_updated")
    private String dateUpdated;

    @Nullable
    @SerializedName("user_name")
    private String userName;

    @Nullable
    public String getId() {
        return this.id;
    }

    @Nullable
    public String getDateCreated() {
        return this.dateCreated;
    }

    @Nullable
    public String getDateUpdated() {
        return this.dateUpdated;
    }

    @Nullable
    public String getUserName() {
        return this.userName;
    }
}
