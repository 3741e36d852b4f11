package com.selvovo.connector.gitlab.issues.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

/**
 * This model class will be automatically decoded from the JSON text. Fields will be assigned automatically by name,
 * unless annotated otherwise.
 * <p>
 * Represents a GitLab <tt>Note</tt>, a comment.
 */
public class GitLabNote extends GitLabConvertableModel {
	GitLabUser author;
	long id;

	String body;
	@SerializedName("created_at")
	String createdAtDateAsString;

	/**
	 * A missing JSON value decodes as false, so the note counts as a user note.
	 */
	boolean system;

	public boolean isNotSystemNote() {
		return !system;
	}

	@Override
	public String toString() {
		// Values are added without names, in the order id, created date, body.
		return MoreObjects.toStringHelper(GitLabNote.class).addValue(id).addValue(createdAtDateAsString)
				.addValue(body).toString();
	}
}
