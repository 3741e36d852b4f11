package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.rest.data.PageVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A PageVisitor that collects, across all visited pages, the elements accepted by the given matcher. The collected
 * elements are available through {@link #getMatches()}.
 */
public class GitLabMatchingPageVisitor<T> extends PageVisitor<T[]> {

	/**
	 * Applied to each element of every page; accepted elements are kept in page order.
	 */
	private final Predicate<T> matcher;
	private final List<T> matches = new ArrayList<T>();

	public GitLabMatchingPageVisitor(Predicate<T> matcher) {
		this.matcher = matcher;
	}

	@Override
	public void acceptResponse(T[] response) {
		// An empty page adds nothing.
		for (T element : response) {
			if (matcher.test(element)) {
				matches.add(element);
			}
		}
	}

	/**
	 * Returns the live list, which keeps growing if more pages are visited.
	 */
	public List<T> getMatches() {
		return matches;
	}
}
