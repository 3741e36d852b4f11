/*
 * Gson model of a comment, holding text, author, timestamps, commit details, Google links and file
 * attachments. Numeric story and epic IDs are kept as Long and handed out as strings. The
 * file-attachment list is created in the constructor. Every call to getFileAttachments stamps each
 * attachment with this comment's current ID and text before returning the list. That getter is the
 * only place that link is made.
 */
package com.selvovo.connector.pivotal.tracker.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class PivotalComment {

    @SerializedName("id")
    private Long id;

    @SerializedName("story_id")
    private Long storyId;

    @SerializedName("epic_id")
    private Long epicId;

    @SerializedName("text")
    private String text;

    @SerializedName("person_id")
    private Long personId;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("commit_identifier")
    private String commitIdentifier;

    @SerializedName("commit_type")
    private String commitType;

    @SerializedName("google_attachments")
    private List<PivotalGoogleLink> googleAttachments;

    @SerializedName("file_attachments")
    private final List<PivotalFileAttachment> fileAttachments;

    /**
     * Starting with an empty list lets addFileAttachment work on a comment built in code, without
     * deserialization.
     */
    public PivotalComment() {
        fileAttachments = new ArrayList<PivotalFileAttachment>();
    }

    @Nullable
    public String getId() {
        return id.toString();
    }

    @Nullable
    public String getStoryId() {
        // Returns null when no story ID is set; otherwise it returns the decimal string, for
        // example 5L gives "5".
        return storyId == null ? null : storyId.toString();
    }

    @Nullable
    public String getEpicId() {
        return epicId == null ? null : epicId.toString();
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Nullable
    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    @Nullable
    public Date getCreatedAt() {
        return new Date(createdAt.getTime());
    }

    @Nullable
    public Date getUpdatedAt() {
        return new Date(updatedAt.getTime());
    }

    @Nullable
    public String getCommitIdentifier() {
        return commitIdentifier;
    }

    public void setCommitIdentifier(String commitIdentifier) {
        this.commitIdentifier = commitIdentifier;
    }

    @Nullable
    public String getCommitType() {
        return commitType;
    }

    public void setCommitType(String commitType) {
        this.commitType = commitType;
    }

    public void setGoogleAttachments(List<PivotalGoogleLink> googleAttachments) {
        this.googleAttachments = googleAttachments;
    }

    @NonNull
    public List<PivotalGoogleLink> getGoogleAttachments() {
        // A missing list reads as an empty immutable list. Callers can iterate without a null
        // check, but they cannot add to the result.
        return MoreObjects.firstNonNull(googleAttachments, ImmutableList.of());
    }

    public void addFileAttachment(PivotalFileAttachment fileAttachment) {
        fileAttachments.add(fileAttachment);
    }
    
    @NonNull
    public List<PivotalFileAttachment> getFileAttachments() {
        // Stamping happens on every read, so a later setText shows up in the attachments the next
        // time this getter is called.
        fileAttachments.forEach(f -> setCommentInfo(f));
        // Returns the internal list itself, so anything the caller adds becomes one of this
        // comment's attachments.
        return fileAttachments;
    }

    private void setCommentInfo(PivotalFileAttachment f) {
        // The raw Long ID is copied across, and the text may be null if none was set.
        f.setCommentId(id);
        f.setCommentText(text);
    }
}
