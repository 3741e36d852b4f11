/*
 * Carries a status name and a comment-required flag read through the Gson names "name" and
 * "comment_required"; toString shows only the name.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaAvailableTransition {
    @SerializedName("name")
    @Nullable
    private String statusName;

    @SerializedName("comment_required")
    private boolean commentRequired;

    @Nullable
    public String getStatusName() {
        return statusName;
    }

    public boolean isCommentRequired() {
        return commentRequired;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass()).add("name", statusName).toString();
    }

}
