/*
 * Gson-mapped Asana task. Dates, flags and notes come straight from snake_case keys, while nested
 * references stay as AsanaNamedResource. Two getters reshape nested data: getProjects takes each
 * membership's project, and getLikes unwraps each like to its user. The private AsanaLike class
 * only mirrors the shape of a like object so Gson can read it.
 */
package com.selvovo.connector.asana.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("nullness")
public class AsanaTask extends AsanaNamedResource implements AsanaNamedResourceWithModifiedAt {

    private AsanaNamedResource workspace;

    /**
     * Each membership pairs a project with a section. If a task has two memberships in one
     * project, getProjects lists that project twice.
     */
    private List<AsanaTaskMembership> memberships;

    @SerializedName("modified_at")
    private String modifiedAt;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Due and start values are kept as raw strings, and nothing here parses them.
     */
    @SerializedName("due_at")
    private String dueAt;

    @SerializedName("due_on")
    private String dueOn;

    @SerializedName("permalink_url")
    private String permalinkUrl;

    @SerializedName("html_notes")
    private String htmlNotes;

    private AsanaNamedResource assignee;

    private List<AsanaNamedResource> followers;

    private AsanaNamedResource parent;

    /**
     * Primitive fields such as this flag and numLikes read false or zero when their keys are
     * missing from the reply.
     */
    private boolean completed;

    @SerializedName("completed_at")
    private String completedAt;

    private boolean liked;

    private List<AsanaLike> likes;

    @SerializedName("num_likes")
    private int numLikes;

    @SerializedName("custom_fields")
    private List<AsanaCustomField> customFields;

    private List<AsanaNamedResource> tags;

    @SerializedName("start_at")
    private String startAt;

    @SerializedName("start_on")
    private String startOn;

    public AsanaNamedResource getWorkspace() {
        return workspace;
    }

    public List<AsanaTaskMembership> getMemberships() {
        return memberships;
    }

    public List<AsanaNamedResource> getProjects() {
        // Requires the reply to include memberships. A missing key leaves the field null, and this
        // stream call then throws.
        return memberships.stream().map(m -> m.getProject()).collect(Collectors.toList());
    }

    @Override
    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDueAt() {
        return dueAt;
    }

    public String getDueOn() {
        return dueOn;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public String getHtmlNotes() {
        return htmlNotes;
    }

    public AsanaNamedResource getAssignee() {
        return assignee;
    }

    public List<AsanaNamedResource> getFollowers() {
        return followers;
    }

    public AsanaNamedResource getParent() {
        return parent;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public boolean isLiked() {
        return liked;
    }

    public List<AsanaNamedResource> getLikes() {
        // Has the same requirement for likes; maps each like to its user and keeps the reply's
        // order.
        return likes.stream().map(l -> l.user).collect(Collectors.toList());
    }

    public int getNumLikes() {
        return numLikes;
    }

    public List<AsanaCustomField> getCustomFields() {
        return customFields;
    }

    public List<AsanaNamedResource> getTags() {
        return tags;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getStartOn() {
        return startOn;
    }

    @SuppressWarnings("unused")
    private static class AsanaLike {
        private AsanaNamedResource user;
    }
}
