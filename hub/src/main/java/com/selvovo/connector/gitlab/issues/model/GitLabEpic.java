package com.selvovo.connector.gitlab.issues.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This model class will be automatically decoded from the JSON text. Fields will be assigned automatically by name,
 * unless annotated otherwise.
 * <p>
 * Represents a GitLab <tt>Epic</tt>.
 */
public class GitLabEpic extends GitLabConvertableModel {
	/**
	 * Fields stay package-private so that GitLabConvertableModel exposes them as attributes;
	 * private fields are skipped.
	 */
	GitLabUser author;

	String title;

	String description;

	@Nullable
	Boolean confidential;

	@SerializedName("created_at")
	String createdAtDateAsString;

	/**
	 * Primitive counts decode as 0 when absent from the JSON.
	 */
	long upvotes;
	long downvotes;

	@SerializedName("due_date")
	String dueDateDateAsString;

	long id;
	long iid;

	List<String> labels;

	// The group is represented by its ID
	@SerializedName("group_id")
	long groupId;

	String state;

	@SerializedName("updated_at")
	String updatedAtDateAsString;

	@SerializedName("web_url")
	URI webUrl;

	/**
	 * Boxes the primitive, so the result is never null.
	 */
	public Long getId() {
		return id;
	}

	public Long getIid() {
		return iid;
	}

	public Long getGroupId() {
		return groupId;
	}

	public List<String> getLabels() {
		return labels;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(GitLabEpic.class)//
				.add("group_id", groupId)//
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
