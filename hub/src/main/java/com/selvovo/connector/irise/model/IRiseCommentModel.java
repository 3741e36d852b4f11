/*
 * Pairs a comment response with the id of the comment it replies to. The one-argument constructor
 * sets that id to null.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;

import java.util.Date;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class IRiseCommentModel {
    /**
     * Marked non-null but never checked in the constructors; getCreatedTime dereferences it.
     */
    @NonNull
    private final IRiseCommentResponse comment;
    @Nullable
    private final String inReplyTo;

    public IRiseCommentModel(IRiseCommentResponse comment, String inReplyTo) {
        this.comment = comment;
        this.inReplyTo = inReplyTo;
    }

    public IRiseCommentModel(IRiseCommentResponse comment) {
        this.comment = comment;
        this.inReplyTo = null;
    }

    @NonNull
    public IRiseCommentResponse getComment() {
        return comment;
    }

    @Nullable
    public String getInReplyTo() {
        return inReplyTo;
    }

    @Nullable
    public Date getCreatedTime() {
        // Delegates to the wrapped comment, which builds a new Date from its stored millisecond
        // value on every call.
        return comment.getCreatedTime();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("comment", comment)
            .add("inReplyTo", inReplyTo)
            .toString();
    }

}
