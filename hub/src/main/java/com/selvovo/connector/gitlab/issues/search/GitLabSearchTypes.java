/*
 * Holds the two search types as constants, each with an identifier, label, description and
 * standard category, and lists them.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

import java.util.List;

/**
 * Describe the various ways we allow users to search for GitLab artifacts.
 */
public final class GitLabSearchTypes {

	public static final SearchType FORMATTED_IID = SearchType.create("formatted-id", "Formatted ID",
			"Searches for an artifact based on the Formatted ID.", StandardSearchType.FORMATTED_ID);

	public static final SearchType PROJECT = SearchType.create("project", "Project-specific search",
			"Searches for all artifacts within a given project.", StandardSearchType.COLLECTION);

	/**
	 * Returns an immutable list with project first; callers cannot add or remove entries.
	 */
	public static List<SearchType> all() {
		return ImmutableList.of(PROJECT, FORMATTED_IID);
	}
}
