/*
 * Turns unsuccessful responses into connector exceptions. The body is read once into a string and
 * parsed for the error text. The status code, that text and the request path then choose the
 * result: missing person, missing linked record, missing artifact, retryable record link failure,
 * or the generic exception from the base class.
 */
package com.selvovo.connector.aha.rest;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.aha.model.AhaError;
import com.selvovo.connector.aha.model.AhaErrors;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AhaResponseProcessor extends ResponseProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(AhaResponseProcessor.class);

	public AhaResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader contentReader) {
		// A reader can be consumed only once, so the body is buffered and a fresh StringReader is
		// made for each later read.
		String content = readResponse(contentReader);

		List<String> errorMessages = extractDetailedUnsuccessfulMessages(response, new StringReader(content));
		// The override below returns exactly one message on each path, so index 0 always exists.
		String errorMessage = errorMessages.get(0);

		// Order matters: every 404 is handled here, so record link 404s reach the linked-record
		// check inside getErrorCodeNotFoundException, not a later branch.
		if (isRecordNotFoundError(response)) {
			return getErrorCodeNotFoundException(response, errorMessage);
		} else if (isFeatureNotFoundError(response, errorMessage)) {
			// The record link targets a feature that does not exist
			throw new LinkedArtifactNotFoundException(errorMessage, new ConnectorException("Linked record not found"));
		} else if (isRetryableRecordLinkServerError(response, errorMessage)) {
			// Wraps the generic exception so the caller can retry; like the 400 branch, this one
			// throws rather than returns.
			throw new RetryOperationException(
					super.createUnsuccessfulException(response, new StringReader(content)));
		}

		return super.createUnsuccessfulException(response, new StringReader(content));
	}

	private String readResponse(Reader contentReader) {
		try {
			return CharStreams.toString(contentReader);
		} catch (IOException e) {
			throw new ConnectorException("Error reading response.", e);
		}
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader contentReader) {
		try {
			// An error body with error "X" and additional message "Y" yields the single message
			// "X: Y".
			AhaError ahaError = getDeserializer().deserialize(AhaError.class, contentReader);
			String errorMessage = ahaError.getError();

			AhaErrors additionalErrorInformation = ahaError.getAdditionalErrorInformation();

			if (additionalErrorInformation != null) {
				/* Add on the more-specific error message when it is present */
				errorMessage += ": " + additionalErrorInformation.getMessage();
			}

			return Collections.singletonList(errorMessage);
		} catch (ConnectorException e) {
			// Only ConnectorException is caught; a body that cannot be parsed falls back to the
			// HTTP status phrase.
			LOGGER.debug("Failed to deserialize error response", e);
			/*
			 * Unable to read the error body, so the status text from the
			 * response is used instead.
			 */
			return Collections.singletonList(response.getStatusPhrase());
		}
	}

	private boolean isRecordNotFoundError(RestResponse<?> response) {
		return response.getResponseCode() == 404;
	}

	private ConnectorException getErrorCodeNotFoundException(RestResponse<?> response, String errorMessage) {
		if (isPersonResponse(response)) {
			return new PersonNotFoundException();
			/*
			 * A missing linked record is recognized by the error message and
			 * the record links request path.
			 */
		} else if (isRecordLinkNotFound(response, errorMessage)) {
			return new LinkedArtifactNotFoundException(errorMessage, new ConnectorException("Linked record not found"));
		}

		return new ArtifactNotFoundException();
	}

	private boolean isPersonResponse(RestResponse<?> response) {
		// Matches URIs with a segment after users, such as .../users/42; the list path
		// .../users?email=x has no slash after users and falls through to the other checks.
		return response.getRequestURI().toString().contains("/users/");
	}

	private boolean isFeatureNotFoundError(RestResponse<?> response, String errorMessage) {
		return response.getResponseCode() == 400 && errorMessage.contains("Unable to find feature for:");
	}

	private boolean isRecordLinkNotFound(RestResponse<?> response, String errorMessage) {
		// All three must hold: status 404, the "Record not found" text and a path ending in
		// /record_links.
		return response.getResponseCode() == 404 && errorMessage.contains("Record not found")
				&& response.getRequestURI().getPath().endsWith("/record_links");
	}

	private boolean isRetryableRecordLinkServerError(RestResponse<?> response, String errorMessage) {
		return response.getResponseCode() == 500 && errorMessage.contains("Internal server error")
				&& response.getRequestURI().getPath().endsWith("/record_links");
	}

}
