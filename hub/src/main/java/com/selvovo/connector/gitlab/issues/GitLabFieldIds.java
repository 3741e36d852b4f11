/*
 * Holds only snake_case field id strings, such as created_at, for other classes to reference; it
 * has no methods.
 */
package com.selvovo.connector.gitlab.issues;

public final class GitLabFieldIds {
	public static final String ASSIGNEE = "assignee";
	public static final String CREATED_AT = "created_at";
	public static final String DOWNVOTES = "downvotes";
	public static final String UPDATED_AT = "updated_at";
	public static final String UPVOTES = "upvotes";
	public static final String USER_NOTES_COUNT = "user_notes_count";
}
