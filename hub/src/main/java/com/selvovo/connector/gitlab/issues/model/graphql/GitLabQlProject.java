/*
 * Holds a project's name and a single issue. It hands the iteration-id lookup to that issue and
 * returns null when there is no issue.
 */
package com.selvovo.connector.gitlab.issues.model.graphql;

public class GitLabQlProject {

	private String name;

	private GitLabQlIssue issue;

	public String getName() {
		return name;
	}

	public GitLabQlIssue getIssue() {
		return issue;
	}

	public String getIterationId() {

		return issue != null ? issue.getIterationId() : null;
	}

}
