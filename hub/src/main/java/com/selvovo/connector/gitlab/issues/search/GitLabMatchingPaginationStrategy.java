package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.rest.RestResponse;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * A GitLabPaginationStrategy that short-circuits the rest of paging (which normally uses the "Link" header to continue
 * paging), and stops when it finds a required match.
 */
public class GitLabMatchingPaginationStrategy<T> extends GitLabPaginationStrategy<T> {

	/**
	 * Stops paging once any element on a page satisfies this.
	 */
	private final Predicate<T> matcher;

	public GitLabMatchingPaginationStrategy(Predicate<T> matcher) {
		this.matcher = matcher;
	}

	@Override
	public boolean hasMorePages(String path, RestResponse<T[]> response) {
		// A match on the current page ends paging even if the Link header names a next page;
		// otherwise paging follows the header.
		return Arrays.asList(response.getPayload()).stream().anyMatch(matcher) ? false : //
				super.hasMorePages(path, response);
	}
}
