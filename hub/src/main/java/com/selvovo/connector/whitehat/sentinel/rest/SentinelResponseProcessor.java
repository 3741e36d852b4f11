/*
 * Turns a failed response with a plain-text body into one readable message holding the status code
 * and the body text. Any other failed response goes to the base ResponseProcessor's handling.
 */
package com.selvovo.connector.whitehat.sentinel.rest;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.types.MediaType;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Special response handling to print out nice error messages.
 */
public class SentinelResponseProcessor extends ResponseProcessor {

	public SentinelResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// Example: a 404 with body "Not found" yields the single message "Code: 404, Message: Not
		// found".
		if (isPlainTextResponse(response)) {
			String errorMessage = parsePlainTextResponse(reader);
			return Collections.singletonList(MessageFormat.format("Code: {0}, Message: {1}",
					response.getResponseCode(), errorMessage));
		}

		// We didn't get a nice, clean response; do whatever we're supposed to do.
		return super.extractDetailedUnsuccessfulMessages(response, reader);
	}

	/**
	 * Matches by substring, so a Content-Type with a charset parameter appended still counts as
	 * plain text, and a missing header counts as not plain text.
	 */
	private boolean isPlainTextResponse(RestResponse<?> response) {
		return Optional.ofNullable(response.getHeader("Content-Type")).map(
				type -> type.contains(MediaType.TEXT_PLAIN.toString())).orElse(false);
	}
	
	/**
	 * Reads the reader to its end; a read failure becomes a ConnectorException instead of an
	 * IOException.
	 */
	private String parsePlainTextResponse(Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			throw new ConnectorException("Error reading plain text response", e);
		}
	}
}
