package com.selvovo.connector.gitlab.issues.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This model class will be automatically decoded from the JSON text. Fields will be assigned automatically by name,
 * unless annotated otherwise.
 * <p>
 * Represents a GitLab <tt>Issue</tt>.
 */
public class GitLabIssue extends GitLabConvertableModel {
	/**
	 * Package-private so it shows up as an attribute; private fields would be hidden.
	 */
	GitLabUser assignee;
	List<GitLabUser> assignees;

	GitLabUser author;

	@Nullable
	Boolean confidential;

	@SerializedName("created_at")
	String createdAtDateAsString;

	String description;

	long downvotes;

	@SerializedName("due_date")
	String dueDateDateAsString;

	/**
	 * id is unique across the instance; iid is numbered per project, and handles use the iid.
	 */
	long id;
	long iid;

	List<String> labels;

	GitLabMilestone milestone;

	// The project is represented by its ID
	@SerializedName("project_id")
	long projectId;

	String state;

	String title;

	@SerializedName("updated_at")
	String updatedAtDateAsString;

	long upvotes;

	@SerializedName("user_notes_count")
	long userNotesCount;

	@SerializedName("web_url")
	URI webUrl;

	/**
	 * Boxes the primitive, so the result is never null.
	 */
	public Long getId() {
		return this.id;
	}

	public Long getIid() {
		return this.iid;
	}

	public Long getProjectId() {
		return projectId;
	}

	public List<String> getLabels() {
		return labels;
	}

	/**
	 * @return an immutable copy of {@link #assignees}; otherwise an empty list if no such collection exists
	 */
	public List<GitLabUser> getAssignees() {
		// Copies the list, so callers cannot change the issue's assignees; a missing list gives an
		// empty one.
		return assignees == null ? ImmutableList.of() : ImmutableList.copyOf(assignees);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(GitLabIssue.class)//
				.add("project_id", projectId)//
				.add("id", id)//
				.add("iid", iid)//
				.add("title", title)//
				.add("description", description)//
				.add("created_at", createdAtDateAsString)//
				.add("updated_at", updatedAtDateAsString)//
				.add("labels", labels)//
				.add("web_url", webUrl)//
				.toString();
	}
}
