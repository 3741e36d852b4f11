/*
 * Turns failed LeanKit HTTP responses into connector exceptions, choosing the exception type from
 * the status code, the request path, the HTTP method and the body text.
 * createUnsuccessfulException checks status and path first, and reads the body only when those
 * checks do not decide the case. The body is read from the reader once into a string, and then
 * reused for every text test and for the base class fallback. extractDetailedUnsuccessfulMessages
 * pulls the server's list of error messages from a JSON body and falls back to the raw text. This
 * is how the invalid-card-id message is built.
 */
package com.selvovo.connector.leankit;

import com.google.common.io.CharStreams;
import com.google.gson.JsonSyntaxException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.leankit.model.LeanKitErrorResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Provide LeanKit-specific exceptions for responses
 */
public class LeanKitResponseProcessor extends ResponseProcessor {

	public LeanKitResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	/**
	 * These checks run in order, so the user 404 must come before the general 404. Likewise, the
	 * circular-reference test must come before the general 422 on a connection update, or such a
	 * failure would become a LinkedArtifactNotFoundException.
	 */
	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		if (userNotFound(response)) {
			return new PersonNotFoundException();
		}
		if (customFieldApiUnavailable(response)) {
			return new ConnectorException(
					"The custom fields API is not enabled for this repository.");
		}

		// Any 404 other than a user path: a path containing /attachment/ gives an attachment
		// error, and anything else gives an artifact error.
		if (response.getResponseCode() == 404) {
			if (response.getRequestURI().getPath().contains("/attachment/")) {
				return new AttachmentNotFoundException();
			}
			return new ArtifactNotFoundException();
		}
		// Draining the reader here means it cannot be read again, so the later steps work from
		// this string.
		String responseMessage = readResponse(reader);
		if (isRetryable(response, responseMessage)) {
			return new RetryOperationException(new ConnectorException(response.getStatusPhrase()));
		} else if (isResourceMoved(response)) {
			// A temporary redirect is treated as retryable
			return new RetryOperationException(new ConnectorException(response.getStatusPhrase()));
		} else if (response.getResponseCode() == 428) {
			// 428 (precondition required) is reported as a stale artifact.
			return new StaleArtifactException(response.getStatusPhrase());
		} else if (isCircularReference(response, responseMessage)) {
			return new ConnectorException("Operation would create a circular reference.");
		} else if (isUnprocessableEntityOnConnectionUpdate(response)) {
			if (hasInvalidCardId(responseMessage)) {
				throw new LinkedArtifactNotFoundException(
						getInvalidCardIdMessage(response, responseMessage), null);
			} else {
				throw new LinkedArtifactNotFoundException(response.getStatusPhrase(), null);
			}
		}
		// The original reader is already drained, so the base class receives a fresh reader over
		// the same text.
		StringReader stringReader = new StringReader(responseMessage);
		return super.createUnsuccessfulException(response, stringReader);
	}

	private boolean isResourceMoved(RestResponse<?> response) {
		return response.getResponseCode() == 302 && response.getStatusPhrase().contains("Moved temporarily");
	}

	/**
	 * Determine if the response represents an issue on the server that should be retried.
	 */
	boolean isRetryable(RestResponse<?> response, String responseMessage) {
		int responseCode = response.getResponseCode();
		// A 400 whose body contains the retry advice, or a 500 on a PATCH whose body says "Server
		// error", is retryable. A 500 on a GET or POST is not retryable.
		return (responseCode == 400 && // bad request
				responseMessage.contains("Please retry the action and submit a support ticket if the problem persists.")) // and retry recommended
				|| (responseCode == 500 && // real server error
						Objects.equals(HttpMethod.PATCH, response.getRequestMethod()) && // on a PATCH
						responseMessage.contains("Server error")); // message claims it's a server error
	}

	private boolean customFieldApiUnavailable(RestResponse<?> response) {
		return response.getResponseCode() == 403 &&
				response.getRequestURI().getPath().endsWith("/customfield");
	}

	private boolean userNotFound(RestResponse<?> response) {
		return response.getResponseCode() == 404 && response.getRequestURI().getPath().contains("/user");
	}

	private boolean isCircularReference(RestResponse<?> response, String responseMessage) {
		return isUnprocessableEntityOnConnectionUpdate(response) &&
				responseMessage.contains("Operation would create a circular reference.");
	}

	private boolean isUnprocessableEntityOnConnectionUpdate(RestResponse<?> response) {
		return response.getResponseCode() == 422 && response.getRequestURI().getPath().contains("/connections");
	}

	private boolean hasInvalidCardId(String responseMessage) {
		return responseMessage.contains("Invalid card id");
	}

	/**
	 * Uses the first message as a prefix and joins the rest with commas. For example, ["Invalid
	 * card id", "12", "34"] gives "Invalid card id 12, 34".
	 */
	private String getInvalidCardIdMessage(RestResponse<?> response, String responseMessage) {
		List<String> detailedMessages = extractDetailedUnsuccessfulMessages(response, new StringReader(
				responseMessage));
		String errorMessage = detailedMessages.stream()
				.skip(1).collect(Collectors.joining(", ",
						detailedMessages.get(0) + " ",
						""));
		return errorMessage;
	}

	/**
	 * A body without a JSON content type comes back as one raw string. A JSON body is decoded into
	 * LeanKitErrorResponse and its errors are returned. If decoding fails with a
	 * JsonSyntaxException as the cause, the raw body is returned instead. Any other
	 * ConnectorException is rethrown.
	 */
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, final Reader reader) {
		String content = readResponse(reader);
		if (!isJsonResponse(response)) {
			return Collections.singletonList(content);
		}
		try {
			LeanKitErrorResponse errorResponse = getDeserializer().deserialize(LeanKitErrorResponse.class,
					new StringReader(content));
			return errorResponse.getErrors();
		} catch (ConnectorException e) {
			if (e.getCause() instanceof JsonSyntaxException) {
				return Collections.singletonList(content);
			}
			throw e;
		}
	}

	private boolean isJsonResponse(RestResponse<?> response) {
		String contentTypeHeader = response.getHeader("Content-Type");
		// Any Content-Type containing "json" counts, including one with a charset suffix. A
		// missing header means the body is not JSON.
		return contentTypeHeader != null && contentTypeHeader.contains("json");
	}

	private String readResponse(final Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			// IO failures while reading the body surface as a ConnectorException that keeps the
			// cause.
			throw new ConnectorException(e.getMessage(), e);
		}
	}
}
