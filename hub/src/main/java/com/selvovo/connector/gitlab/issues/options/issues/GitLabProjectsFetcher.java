/*
 * Fetches every page of projects visible to the token and maps each one to a value-label pair. The
 * on-demand flag given at construction narrows the query to projects where the user's access level
 * is at least 30.
 */
package com.selvovo.connector.gitlab.issues.options.issues;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.model.GitLabProject;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GitLabProjectsFetcher {
	private final RestClient client;
	private final boolean isOnDemand;

	public GitLabProjectsFetcher(RestClient client, boolean isOnDemand) {
		this.client = client;
		this.isOnDemand = isOnDemand;
	}

	public List<ValueWithLabel> getProjects() {
		final List<GitLabProject[]> projects;
		if (isOnDemand) {
			// get only projects on which the user has at least access level 30
			projects = client.doGetPaged("/projects?{#pagination}&min_access_level=30", GitLabProject[].class,
					new GitLabPaginationStrategy<GitLabProject>());
		} else {
			// Without the filter, all projects the server lists for the token are requested.
			projects = client.doGetPaged("/projects?{#pagination}", GitLabProject[].class,
					new GitLabPaginationStrategy<GitLabProject>());
		}

		// Pages are flattened in order and mapped one to one; no duplicates are removed here.
		return projects.stream().flatMap(Arrays::stream).map(project -> project.toValueWithLabel())
				.collect(Collectors.toList());
	}

}
