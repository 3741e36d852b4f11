package com.selvovo.connector.blueprint.options;

import com.google.common.primitives.Ints;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@link PaginationStrategy} that pages through results using the Content-range response header.
 * 
 * Expected header:
 * 
 * <pre>
 *   Content-range: tasks 1-50/123
 * </pre>
 * 
 * The value prefix in the Content-range header (e.g. 'tasks' in the example above) depends on what object is being
 * accessed. This needs to be configurable in the constructor so this class can be used in multiple contexts.
 */
public class BlueprintPaginationStrategy<T> extends PaginationStrategy<T> {

	/**
	 * Sent as the limit of every page request.
	 */
	public static final int MAX_PAGE_SIZE = 500;

	private static final int END_OF_RANGE_INDEX_GROUP = 1;

	private static final int TOTAL_COUNT_GROUP = 2;

	private static final String CONTENT_RANGE = "Content-range";

	/** Next/last uri format: user/?offset=[value]&limit=[value-0-500] */

	private final String baseUrl;
	private final String contentRangeHeaderPrefix;

	/**
	 * 
	 * @param baseUrl
	 *            a url without pagination (e.g. users/)
	 * @param contentRangeHeaderPrefix
	 *            this is the prefix that identifies the resource that 'Content-range' header describes. For example,
	 *            tasks has 'tasks 0-50/123' (whereas 0 is the start index, index 50 is the end index, and 123 is the
	 *            total item count).
	 */
	public BlueprintPaginationStrategy(String baseUrl, String contentRangeHeaderPrefix) {
		this.baseUrl = baseUrl;
		this.contentRangeHeaderPrefix = contentRangeHeaderPrefix;
	}

	@Override
	public boolean hasMorePages(String path, RestResponse<T> response) {
		String contentRange = response.getHeader(CONTENT_RANGE);
		if (contentRange == null) {
			return false;
		}
		Matcher matcher = parseContentRangeHeader(contentRange);
		// A "*" total means the server did not give a count, so paging continues until the header
		// is missing.
		if (Objects.equals(matcher.group(TOTAL_COUNT_GROUP), "*")) {
			return true;
		}

		int endOfRangeIndex = getContentRangeInt(matcher, END_OF_RANGE_INDEX_GROUP);
		int totalCount = getContentRangeInt(matcher, TOTAL_COUNT_GROUP);
		// The end index is inclusive; for "tasks 0-49/123" paging continues since 49 < 122, but
		// "100-122/123" stops.
		return endOfRangeIndex < totalCount - 1;
	}

	@Override
	public String getNextPagePath(String path, RestResponse<T> response) {
		// Unlike hasMorePages, a missing header here throws, so this is only called after
		// hasMorePages returned true.
		Matcher matcher = parseContentRangeHeader(response.getHeaderChecked(CONTENT_RANGE));
		int endOfRangeIndex = getContentRangeInt(matcher, END_OF_RANGE_INDEX_GROUP);
		// The next offset starts right after the inclusive end; after "0-499/1200" it is 500.
		return getUrlWithPagination(endOfRangeIndex + 1);
	}

	public String getFirstPageUrl() {
		return getUrlWithPagination(0);
	}

	private String getUrlWithPagination(int offset) {
		StringBuilder sb = new StringBuilder(baseUrl);

		// Appends with "&" when the base URL already has a query string.
		sb.append(baseUrl.contains("?") ? "&" : "?");
		sb.append("offset=");
		sb.append(offset);
		sb.append("&limit=");
		sb.append(MAX_PAGE_SIZE);
		return sb.toString();
	}

	private Matcher parseContentRangeHeader(String currentRange) {
		// The prefix is inserted unquoted as part of the pattern, so it must not contain regex
		// metacharacters.
		Matcher matcher = Pattern.compile(contentRangeHeaderPrefix + " \\d+-(\\d+)\\/(\\*|\\d+)")
				.matcher(currentRange);
		// The end index is checked to fit an int; a numeric total that overflows would still fail
		// later in parseInt.
		if (!matcher.matches() || matcher.groupCount() != 2 || Ints.tryParse(matcher.group(END_OF_RANGE_INDEX_GROUP)) == null) {
			throw new ConnectorException(MessageFormat.format("Unable to parse content-range header: {0}", currentRange));
		}
		return matcher;
	}

	private int getContentRangeInt(Matcher matcher, int group) {
		return Integer.parseInt(matcher.group(group));
	}

}
