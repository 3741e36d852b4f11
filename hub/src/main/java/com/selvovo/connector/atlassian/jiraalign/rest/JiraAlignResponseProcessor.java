/*
 * Turns failed Jira Align responses into connector exceptions and detail messages, with a hint
 * that a higher role may be needed. `createUnsuccessfulException` throws an authentication failure
 * for a 401 on the theme or server-info paths, and defers to the base class for anything else.
 * `extractDetailedUnsuccessfulMessages` picks the detail text. HTML bodies give none. A 301 with a
 * `Location` header gives a redirect hint. A 400 on the themes path gives the body plus the
 * privilege hint. All other responses give the raw body.
 */
package com.selvovo.connector.atlassian.jiraalign.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

/**
 * This class deals with attempts to perform Admin-level actions from accounts without the Super Admin role.
 * 
 */
public class JiraAlignResponseProcessor extends ResponseProcessor {
	private final String THEME_PATH = "/rest/align/api/2/themes";
	private final String METADATA_PATH = "/rest/align/api/2/serverinfo";
	/**
	 * Appended to messages, which is why it begins with a line break.
	 */
	private final String ERROR_MESSAGE = "\nThe current user may not have sufficient privileges for this operation. The Super Admin role may be required.";

	public JiraAlignResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader responseReader) {
		if (response.getResponseCode() == 401) {
			// Lowercased so the match against the lowercase path constants ignores case.
			// `contains` also matches longer paths such as a single theme's path.
			String path = response.getRequestURI().getPath().toLowerCase();
			if (pathRequiresAdminPermissions(path)) {
				// Thrown instead of returned, so the base class never builds its own exception for
				// these paths.
				throw new AuthenticationFailedException(ERROR_MESSAGE);
			}
		}
		return super.createUnsuccessfulException(response, responseReader);
	}

	private boolean pathRequiresAdminPermissions(String path) {
		return path.contains(METADATA_PATH) || path.contains(THEME_PATH);
	}
	
	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader responseReader) {
		// HTML bodies contribute no detail messages at all.
		if (isHtmlResponse(response)) {
			// don't be excited about HTML responses
			return Collections.emptyList();
		}
		// put in a special action if this is a moved permanently.
		if (movedPermanently(response)) {
			return ImmutableList.of(MessageFormat.format("Location {0} has moved. Try {1} instead.",
					response.getRequestURI(), response.getHeader("Location")));
		}
		// Only the themes path gets the hint on a 400. The server-info path gets it only through
		// the 401 check.
		if (response.getResponseCode() == 400 && response.getRequestURI().getPath().toLowerCase().contains(THEME_PATH)) {
			return ImmutableList.of(readResponse(responseReader) + ERROR_MESSAGE);
		}

		return ImmutableList.of(readResponse(responseReader));
	}

	private boolean movedPermanently(RestResponse<?> response) {
		// A 301 without a `Location` header falls through to the plain body text.
		return response.getResponseCode() == 301 && response.getHeader("Location") != null;
	}

	private String readResponse(Reader responseReader) {
		try {
			// Reads everything left in the reader, so the body can be consumed only once per
			// response.
			return CharStreams.toString(responseReader);
		} catch (IOException e) {
			// I/O failures surface as a `ConnectorException` that keeps the original cause.
			throw new ConnectorException(e.getMessage(), e);
		}

	}
}
