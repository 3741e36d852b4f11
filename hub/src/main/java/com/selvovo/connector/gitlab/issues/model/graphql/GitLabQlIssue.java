/*
 * Holds an issue's title and iteration. getIterationId gives the iteration's id, or null when the
 * issue has no iteration.
 */
package com.selvovo.connector.gitlab.issues.model.graphql;

public class GitLabQlIssue {

	private String title;

	private GitLabQlIteration iteration;


	public String getTitle() {
		return title;
	}


	public GitLabQlIteration getIteration() {
		return iteration;
	}

	public String getIterationId() {
		return iteration != null ? iteration.getId() : null;
	}
}
