/*
 * The last link of the GraphQL chain: an iteration's id and title.
 */
package com.selvovo.connector.gitlab.issues.model.graphql;

public class GitLabQlIteration {

	private String id;
	private String title;
	
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
	
}
