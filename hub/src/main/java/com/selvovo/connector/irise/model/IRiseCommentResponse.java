/*
 * Holds one comment with its author, text, creation and change times, parent comment id and nested
 * replies of the same type. The author is read from the JSON key createdByUser through Gson.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class IRiseCommentResponse {

    @SerializedName("createdByUser")
    private String creator;
    private String id;
    private String text;
    /**
     * Both times are epoch milliseconds; a value that was never set stays 0.
     */
    private long createdTime;
    private long modifiedTime;
    private String inReplyTo;
    @Nullable
    private List<IRiseCommentResponse> replies;

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getCreator() {
        return creator;
    }

    @Nullable
    public Date getCreatedTime() {
        // A new Date is made on each call, so callers cannot change the stored time. A value of 0
        // gives the epoch start rather than null.
        return new Date(createdTime);
    }

    @Nullable
    public Date getModifiedTime() {
        return new Date(modifiedTime);
    }

    @NonNull
    public Collection<IRiseCommentResponse> getReplies() {
        // Returns the stored list itself, not a copy, or an empty immutable list when no replies
        // were set.
        return replies != null ? replies : Collections.<IRiseCommentResponse>emptyList();
    }

    @Nullable
    public String getReplyTo() {
        return inReplyTo;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("text", text)
            .add("createdTime", createdTime)
            .add("creator", creator)
            .add("inReplyTo", inReplyTo)
            .add("modifiedTime", modifiedTime)
            .add("replies", replies)
            .toString();
    }

}
