/*
 * Gson model of a comment reply keyed by bug id, where each bug's entry wraps its list of
 * comments. getAllComments flattens every bug's comments into one new mutable list. Null maps and
 * null lists become empty immutable ones, so a reply without comments yields an empty list.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaCommentResponse {
    @SerializedName("bugs")
    @Nullable
    private Map<String, CommentContainer> commentsMappedByBugId;

    public List<BugzillaComment> getAllComments() {
        List<BugzillaComment> allComments = new ArrayList<>();
        // Order across bugs follows the deserialized map's iteration order; within one bug the
        // list order is kept.
        for (CommentContainer commentContainer : getCommentsMappedByBugId().values()) {
            allComments.addAll(commentContainer.getComments());
        }
        return allComments;
    }

    private Map<String, CommentContainer> getCommentsMappedByBugId() {
        return MoreObjects.<Map<String, CommentContainer>> firstNonNull(commentsMappedByBugId,
                ImmutableMap.<String, CommentContainer> of());
    }

    private static class CommentContainer {
        @Nullable
        private List<BugzillaComment> comments;

        private List<BugzillaComment> getComments() {
            return MoreObjects.<List<BugzillaComment>> firstNonNull(comments, ImmutableList.<BugzillaComment> of());
        }
    }
}
