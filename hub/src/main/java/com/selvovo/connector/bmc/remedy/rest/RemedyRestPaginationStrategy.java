/*
 * Follows Remedy REST paging. A page has a successor only while its payload carries a next-page
 * path, and the next request reuses the current path with just the offset parameter taken from
 * that link.
 */
package com.selvovo.connector.bmc.remedy.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemedyRestPaginationStrategy extends PaginationStrategy<RemedyRestPaginatedResponse> {

	private static final Pattern OFFSET_PATTERN = Pattern.compile("offset=\\d+");
	
	@Override
	public boolean hasMorePages(String path, RestResponse<RemedyRestPaginatedResponse> response) {
		return response.getPayload().getNextPagePath() != null;
	}

	@Override
	public String getNextPagePath(String path, RestResponse<RemedyRestPaginatedResponse> response) {
		String nextPagePath = Preconditions.checkNotNull(response.getPayload().getNextPagePath());
		// Example: path /x?q=1 and next link /x?q=1&offset=100&limit=100 give /x?q=1&offset=100.
		return buildNextPathUrl(path, getNextOffset(nextPagePath));
	}

	private String buildNextPathUrl(String path, String nextOffset) {
		if (pathContainerUrlParameters(path)) {
			// nextOffset is already "offset=N", so matching it again returns it unchanged.
			return URI.create(path + "&" + getNextOffset(nextOffset)).toString();
		} else {
			return URI.create(path + "?" + getNextOffset(nextOffset)).toString();
		}
	}

	private boolean pathContainerUrlParameters(String path) {
		return path.contains("?");
	}

	private String getNextOffset(String nextPath) {
		Matcher matcher = OFFSET_PATTERN.matcher(nextPath);
		if (matcher.find()) {
			return matcher.group();
		}
		// Thrown when the link has no offset=digits part, so paging cannot continue.
		throw new ConnectorException("Cannot get next page path offset was missing from next page url.");
	}
}
