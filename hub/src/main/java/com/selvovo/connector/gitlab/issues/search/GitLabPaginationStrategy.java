/*
 * Pages through GitLab list responses by following the next link in the Link header. hasMorePages
 * is true when such a link exists, and getNextPagePath returns its URL.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.google.common.base.Splitter;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GitLabPaginationStrategy<T> extends PaginationStrategy<T[]> {

	public static final int PAGE_SIZE = 100;

	/**
	 * Matches one link element of the form <url>; rel="next" and captures the bracketed text as
	 * the group url.
	 */
	private static final Pattern NEXT_RELATIONSHIP_PATTERN = Pattern.compile("<(?<url>.+)>; rel=\"next\"");

	@Override
	public boolean hasMorePages(String path, RestResponse<T[]> response) {
		return nextLink(response).isPresent();
	}

	private Optional<String> nextLink(RestResponse<T[]> response) {
		// The header is split on comma-space, and an element counts only if it matches the whole
		// pattern; one such URL is returned, or empty when none is next.
		return Splitter.on(", ").splitToList(response.getHeaderChecked("Link")).stream() //
				.map(this::getLinkMatcher) //
				.filter(Matcher::matches) //
				.map(linkMatcher -> linkMatcher.group("url")) //
				.findAny();
	}

	private Matcher getLinkMatcher(String linkElement) {
		return NEXT_RELATIONSHIP_PATTERN.matcher(linkElement);
	}

	@Override
	public String getNextPagePath(String path, RestResponse<T[]> response) {
		// Recomputes the link from the response instead of caching it, and throws if there is no
		// next link.
		return nextLink(response).orElseThrow( //
				() -> new IllegalStateException("hasMorePages should always be called before getNextPagePath"));
	}

}
