/*
 * Gson-mapped view of an attachment record. Each JSON key is bound to a field by SerializedName,
 * and each getter returns that raw value, which is null when the key was absent. It implements the
 * subobject contract, so attachments and comments can be handled through the same two id getters.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyAttachment implements QaSymphonySubobject {

    @SerializedName("name")
    private @Nullable
    String name;

    /**
     * The JSON artifact_id is the owning object's id and is what getObjectId returns, while the
     * JSON id is the attachment's own id and is returned by getId.
     */
    @SerializedName("artifact_id")
    private @Nullable
    Long id;

    @SerializedName("id")
    private @Nullable
    Long attachmentId;

    @SerializedName("created_date")
    private @Nullable
    String created;

    @SerializedName("web_url")
    private @Nullable
    URI url;

    @SerializedName("author")
    private @Nullable
    QaSymphonyPerson author;

    public @Nullable
    String getName() {
        return name;
    }

    @Override
    public @Nullable
    Long getObjectId() {
        return id;
    }

    public @Nullable
    URI getUrl() {
        return url;
    }

    public @Nullable
    String getCreated() {
        return created;
    }

    public @Nullable
    QaSymphonyPerson getAuthor() {
        return author;
    }

    @Override
    public @Nullable
    Long getId() {
        return attachmentId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("attachmentId", this.attachmentId).toString();
    }

}
