/*
 * Pages through Jira Align list requests by reading the `$skip` offset and `$top` page size from
 * the request path. `hasMorePages` stores the path it is given in `currentPath`. It reports
 * another page only when the payload is as long as the page size and the path holds a parsable
 * offset. `getNextPagePath` then rewrites the offset in that stored path, so it must follow a
 * `hasMorePages` call for the same request.
 */
package com.selvovo.connector.atlassian.jiraalign.rest;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclass of {@link PaginationStrategy} which calculates pagination using an offset and page size parameter.
 */
public class JiraAlignPaginationStrategy<T extends JiraAlignItem> extends PaginationStrategy<T[]> {

	// Matches on the page offset within the URL, regardless of place in query parameters
	private static final Pattern PAGE_OFFSET_REGEX = Pattern.compile("(?<=([&\\?]\\$skip=))\\d+");

	// Matches on the page size within the URL
	private static final Pattern PAGE_SIZE_REGEX = Pattern.compile("(?<=([&\\?]\\$top=))\\d+");

	/**
	 * Page size assumed when the path has no `$top`, or its value cannot be parsed.
	 */
	public static final int DEFAULT_PAGE_SIZE = 100;

	/**
	 * Set by `hasMorePages` and read by `getNextPagePath`, which ignores its own path argument.
	 */
	private String currentPath = "";

	@Override
	public boolean hasMorePages(String path, RestResponse<T[]> result) {
		currentPath = path;
		return isFullPage(path, result) && validatePath(path);
	}

	private boolean isFullPage(String path, RestResponse<T[]> result) {
		// A short page means the last page. With `$top=50`, a payload of 50 items continues paging
		// and 37 items stops it.
		return getPageSizeFrom(path) == result.getPayload().length;
	}

	private boolean validatePath(String path) {
		Matcher matcher = PAGE_OFFSET_REGEX.matcher(path);
		if (matcher.find()) {
			try {
				String currentOffset = matcher.group();
				// Parsed only to prove the digits fit in an int. A value too large for an int ends
				// paging instead of failing later.
				Integer.parseInt(currentOffset);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public String getNextPagePath(String originalPath, RestResponse<T[]> result) {
		// `find()` positions the matcher on the digits after `$skip=`.
		Matcher matcher = PAGE_OFFSET_REGEX.matcher(currentPath);
		if (matcher.find()) { /// you need find() first in order to retrieve match group values
			try {
				String currentOffset = matcher.group();
				// Example: `?$top=50&$skip=100` gives 100 + 50 = 150.
				int currentIndex = Integer.parseInt(currentOffset) + getPageSizeFrom(currentPath);
				// Only the digits are replaced, because the lookbehind keeps `$skip=` out of the
				// match, giving `?$top=50&$skip=150`.
				return matcher.replaceFirst(String.valueOf(currentIndex));
			} catch (NumberFormatException e) {
				throw new ConnectorException(MessageFormat.format("Could not parse next page from path {0}",
						currentPath));
			}
		} else {
			throw new ConnectorException(MessageFormat.format("Could not parse next page from path {0}",
					currentPath));
		}
	}

	private int getPageSizeFrom(String path) {
		Matcher pageSizeMatcher = PAGE_SIZE_REGEX.matcher(path);
		if (pageSizeMatcher.find()) {
			// `Ints.tryParse` returns null instead of throwing for digits that overflow an int, so
			// that case also falls back to the default.
			Integer previousPageSize = Ints.tryParse(pageSizeMatcher.group());
			if (previousPageSize != null) {
				return previousPageSize;
			}
		}
		return DEFAULT_PAGE_SIZE;
	}
}
