/*
 * Describes a file attached in QAComplete, as read from JSON: its id, file name, title, comments,
 * creation and update timestamps and user name. Only the id is enforced, since getId throws
 * ConnectorException when that member is absent, while every other getter passes null through. The
 * timestamps stay as the server's raw strings and are never parsed here.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents information on an attached file.
 */
public class QaCompleteFile {
    @Nullable
    @SerializedName("id")
    private String id;

    @SerializedName("file_name")
    @Nullable
    private String fileName;

    @SerializedName("title")
    @Nullable
    private String title;

    @SerializedName("comments")
    @Nullable
    private String comments;

    @SerializedName("date_created")
    @Nullable
    private String dateCreated;

    @SerializedName("date_updated")
    @Nullable
    private String dateUpdated;

    @SerializedName("user_name")
    @Nullable
    private String userName;

    @NonNull
    public String getId() {
        // Failing here lets callers use the id as the file's key without a null check of their
        // own.
        if (null == this.id) {
            throw new ConnectorException("Could not retrieve id because its value is null");
        }

        return Preconditions.checkNotNull(this.id);
    }

    @Nullable
    public String getFileName() {
        return this.fileName;
    }

    @Nullable
    public String getTitle() {
        return this.title;
    }

    @Nullable
    public String getComments() {
        return this.comments;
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
