/*
 * Holds a GraphQL reply's project and passes the iteration-id lookup down, returning null when the
 * project is absent.
 */
package com.selvovo.connector.gitlab.issues.model.graphql;

public class GitLabQlData {

	private GitLabQlProject project;

	public GitLabQlProject getProject() {
		return project;
	}

	public String getIterationId() {

		return project != null ? project.getIterationId() : null;
	}

}
