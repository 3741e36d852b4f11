/*
 * Turns REST replies into payloads or typed exceptions. process reads the whole body into a string
 * first, because it is parsed more than once: once to look for an error object, then again to
 * deserialize the payload or build the exception. A reply counts as successful only when its
 * status is a success, isHtmlResponse reports false and the body holds no error message. Failures
 * are mapped by status code, request path and message text to not-found, stale, no-transition or
 * retryable exceptions, and any other case goes to the parent processor.
 */
package com.selvovo.connector.hp.ppm.rest;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestErrorResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpPpmRestResponseProcessor extends ResponseProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(HpPpmRestResponseProcessor.class);

	public HpPpmRestResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Nullable
	@Override
	public <T> T process(Class<T> payloadType, RestResponse<?> response, Reader reader) throws ConnectorException {
		// A reader can be read only once, so the text is kept and each later parse gets its own
		// StringReader.
		String fullResponse = readFullResponse(response, reader);
		if (isSuccessful(response, fullResponse)) {
			// Void payloads return null without deserializing the body.
			if (payloadType == Void.class) {
				return null;
			}
			return processResponse(payloadType, response, new StringReader(fullResponse));
		} else {
			throw createUnsuccessfulException(response, new StringReader(fullResponse));
		}
	}

	private boolean isSuccessful(RestResponse<?> response, String fullResponse) {
		return response.isSuccess() && !isHtmlResponse(response) && !is200Error(response, fullResponse);
	}

	private boolean is200Error(RestResponse<?> response, String fullResponse) {
		// A success status whose body still deserializes into a non-empty error object counts as
		// an error; a body that fails to parse yields no messages.
		List<String> messages = extractDetailedUnsuccessfulMessages(response, new StringReader(fullResponse));
		return messages.size() > 0;
	}

	/**
	 * Declared to return an exception but always throws, so the HTML case leaves
	 * createUnsuccessfulException by throwing instead of returning.
	 */
	private ConnectorException handleSuccessfulResponseWithHtmlContent(String htmlError) {
		// HTML content in a successful response is treated as a retryable failure
		throw new RetryOperationException(new ConnectorException(htmlError));
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		String fullResponse = readFullResponse(response, reader);
		// From process, a 200 reaches this point only with HTML content or a body that holds an
		// error message.
		if (response.getResponseCode() == 200) {
			if (isHtmlResponse(response)) {
				return handleSuccessfulResponseWithHtmlContent(fullResponse);
			}
			return handle200Error(response, fullResponse);
		}

		if (response.getResponseCode() == 400) {
			return handle400Error(response, fullResponse);
		}
		if (response.getResponseCode() == 403) {
			return handle403Error(response, fullResponse);
		}
		if (response.getResponseCode() == 404) {
			return handle404Error(response);
		}
		if (response.getResponseCode() == 500) {
			return handle500Error(response, fullResponse);
		}

		// Fall through if no special case is encountered.
		return super.createUnsuccessfulException(response, new StringReader(fullResponse));
	}

	private ConnectorException handle200Error(RestResponse<?> response, String fullResponse) {
		List<String> messages = extractDetailedUnsuccessfulMessages(response, new StringReader(fullResponse));
		// Takes the first message, which relies on is200Error having found one.
		String message = messages.get(0);
		return new ConnectorException(message);
	}

	private ConnectorException handle400Error(RestResponse<?> response, String fullResponse) {
		List<String> messages = extractDetailedUnsuccessfulMessages(response, new StringReader(fullResponse));
		// A lone message about a missing target task becomes a linked-artifact error that wraps a
		// plain not-found error.
		if (messages.size() == 1 && messages.get(0).contains("target task does not exist")) {
			ConnectorException exception = new ArtifactNotFoundException(messages.get(0));
			return new LinkedArtifactNotFoundException("Linked artifact not found", exception);
		}
		if (isRetryableTransitionException(response, messages)) {
			ConnectorException exception = new ConnectorException(messages.get(0));
			return new RetryOperationException(exception);
		}
		return super.createUnsuccessfulException(response, new StringReader(fullResponse));
	}

	private boolean isRetryableTransitionException(RestResponse<?> response, List<String> messages) {
		// Retries only when the single message reports a server NullPointerException and the
		// request path ends in "mobile"; other 400 replies go to the parent.
		return messages.size() == 1 && messages.get(0).contains("Internal error. java.lang.NullPointerException")
				&& response.getRequestURI().getPath().endsWith("mobile");
	}

	private ConnectorException handle403Error(RestResponse<?> response, String fullResponse) {
		List<String> messages = extractDetailedUnsuccessfulMessages(response, new StringReader(fullResponse));
		if (messages.size() == 1 && messages.get(0).contains("No eligible actions for this request.")) {
			return new HpPpmNoTransitionsException(messages.get(0));
		}

		// Any other 403 body falls back to the parent's generic exception.
		return super.createUnsuccessfulException(response, new StringReader(fullResponse));
	}

	private ConnectorException handle404Error(RestResponse<?> response) {
		// Any path containing /addChild maps to a missing parent with no cause, and every other
		// 404 becomes a bare not-found.
		if (response.getRequestURI().getPath().contains("/addChild")) {
			// Parent task not found
			return new LinkedArtifactNotFoundException("Parent artifact not found", null);
		}
		return new ArtifactNotFoundException();
	}

	private ConnectorException handle500Error(RestResponse<?> response, String fullResponse) {
		List<String> messages = extractDetailedUnsuccessfulMessages(response, new StringReader(fullResponse));

		if (!messages.isEmpty()) {
			// Look for specific server errors that should be raised as specific exceptions.
			String message = messages.get(0);

			// The first message starts with the server's message field, so text beginning "The
			// task" and containing "is stale." maps to a stale-artifact error.
			if (message.startsWith("The task") && message.contains("is stale.")) {
				return new StaleArtifactException(message);
			}
			if (message.startsWith("The task") && message.contains("does not match the URI.")) {
				return new ArtifactNotFoundException(message);
			}

			// in any unknown 500 case, allow a retry
			return new RetryOperationException(new ConnectorException(message));
		}

		// A 500 reply with no readable error body is still retried, with a generic message.
		return new RetryOperationException(new ConnectorException("HTTP 500 error encountered."));
	}

	/**
	 * Returns at most one message; a parse failure is only logged at trace level and, like an
	 * error whose message, detail and code are all null or empty, gives an empty list.
	 */
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		HpPpmRestErrorResponse error = null;
		try {
			error = getDeserializer().deserialize(HpPpmRestErrorResponse.class, reader);
		} catch (ConnectorException e) {
			LOGGER.trace("Unexpected exception processing error response", e);
		}

		if (error == null || (Strings.isNullOrEmpty(error.getMessage()) && Strings.isNullOrEmpty(error.getDetail())
				&& Strings.isNullOrEmpty(error.getCode()))) {
			return ImmutableList.of();
		}

		// Example: message "Bad input", detail "Field X" and code "42" give "Bad input Field X
		// Error code: 42".
		return ImmutableList.of(
				MessageFormat.format("{0} {1} Error code: {2}", error.getMessage(), error.getDetail(), error.getCode()));
	}

	private String readFullResponse(RestResponse<?> response, Reader reader) {
		try {
			// An I/O failure while reading becomes a ConnectorException carrying the HTTP code and
			// status phrase.
			return CharStreams.toString(reader);
		} catch (IOException e) {
			throw new ConnectorException(MessageFormat.format("Unable to read full response (HTTP {0}: {1}",
					response.getResponseCode(), response.getStatusPhrase()), e);
		}
	}
}
