/*
 * Top of the lookup chain response to data to project to issue to iteration. Any null link yields
 * null.
 */
package com.selvovo.connector.gitlab.issues.model.graphql;

public class GitLabQlResponse {

	private GitLabQlData data;

	public GitLabQlData getData() {
		return data;
	}

	public String getIterationId() {

		return data != null ? data.getIterationId() : null;
	}

}
