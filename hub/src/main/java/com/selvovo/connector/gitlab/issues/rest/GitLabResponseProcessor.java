/*
 * Turns unsuccessful GitLab REST responses into connector exceptions and readable error messages.
 * createUnsuccessfulException starts from the generic exception the base class builds, then uses
 * the status code and the request path to return a not-found, authentication or retry exception
 * that carries it. extractDetailedUnsuccessfulMessages reads the JSON error body into a
 * GitLabErrorResponse. It renders either the flat error and message strings or a per-field message
 * map, and appends the request method and path when the body says little.
 */
package com.selvovo.connector.gitlab.issues.rest;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.gitlab.issues.model.GitLabErrorResponse;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitLabResponseProcessor extends ResponseProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(GitLabResponseProcessor.class);

	public GitLabResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	/**
	 * A 404 is narrowed only on an issue or user path; any other 404 cannot match the 403 or 500
	 * checks below, so the generic exception comes back unchanged.
	 */
	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		ConnectorException unsuccessfulException = super.createUnsuccessfulException(response, reader);

		String message = unsuccessfulException.getMessage();
		if (isNotFoundError(response)) {
			// This is a substring test on the path: a 404 fetching /projects/7/issues/3 gives
			// ArtifactNotFoundException, but the same 404 while a GitLabIssue[] is expected moves
			// on to the /users test and otherwise stays generic.
			if (getRequestPath(response).contains("/issues")
					// a 404 while listing issues is left to the caller to interpret
					&& !response.getExpectedPayloadType().equals(GitLabIssue[].class)) {
				return new ArtifactNotFoundException(message, unsuccessfulException);
			} else if (getRequestPath(response).contains("/users")) {
				return new PersonNotFoundException(message, unsuccessfulException);
			}
		}
		if (isForbiddenError(response)) {
			return new AuthenticationFailedException(message, unsuccessfulException);
		}
		// Every 500 is treated as retryable, and no other status code is.
		if (isLikelyRetryable500Error(response)) {
			return new RetryOperationException(unsuccessfulException);
		}
		return unsuccessfulException;
	}

	private String getRequestPath(RestResponse<?> response) {
		return response.getRequestURI().getPath();
	}

	private boolean isNotFoundError(RestResponse<?> response) {
		return 404 == response.getResponseCode();
	}

	private boolean isForbiddenError(RestResponse<?> response) {
		return 403 == response.getResponseCode();
	}

	private boolean isLikelyRetryable500Error(RestResponse<?> response) {
		return 500 == response.getResponseCode();
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		ImmutableList.Builder<String> messagesBuilder = ImmutableList.builder();
		try {
			// If deserializing throws a ConnectorException, the list stays empty instead of
			// failing a second time, and the exception is only logged at info level.
			GitLabErrorResponse errorResponse = getDeserializer().deserialize(GitLabErrorResponse.class, reader);
			// With neither an error nor a message field, the body says nothing useful, so only the
			// request method and path are reported.
			if (hasErrorDetails(errorResponse)) {
				addMessageToBuilder(response, messagesBuilder, errorResponse);
			} else {
				// last resort. We can add some basic info about the request via headers but no content to describe the
				// error
				messagesBuilder.add("<No Error Details>" + addInformationAboutRequest(response));
			}
		} catch (ConnectorException e) {
			LOGGER.info("Failed to deserialize error response", e);
		}
		return messagesBuilder.build();
	}

	private boolean hasErrorDetails(GitLabErrorResponse errorResponse) {
		return errorResponse.getMessage() != null || errorResponse.getError() != null;
	}

	private void addMessageToBuilder(RestResponse<?> response, ImmutableList.Builder<String> messagesBuilder,
			GitLabErrorResponse errorResponse) {
		// A null or String message takes the flat path; any other message type is rendered as a
		// map from field name to messages.
		if (isSimpleError(errorResponse)) {
			String message = extractMessage(errorResponse);

			// Request details are appended only when the flat text ends in the bare 500 status
			// phrase, which says nothing about the cause.
			if(isUninformative500Error(message)) {
				message = message + addInformationAboutRequest(response);
			}
			
			messagesBuilder.add(message);
			// defensively handle complex messages as best we can. Looks like we have to "know" that the complex field
			// is some kind of map
		} else {
			messagesBuilder.add(extractDetailedMessage(errorResponse));
		}
	}

	private boolean isSimpleError(GitLabErrorResponse errorResponse) {
		// a simple message is a String; anything else is treated as a detailed message
		Object message = errorResponse.getMessage();
		return message == null || message instanceof String;
	}

	/**
	 * The fields are joined with a comma only when both are present: error "x" and message "y"
	 * give "error: x, message: y", while a message "y" alone gives "message: y".
	 */
	private String extractMessage(GitLabErrorResponse errorResponse) {
		String message = "";
		if (errorResponse.getError() != null) {
			message += "error: " + errorResponse.getError();
		}
		if (errorResponse.getMessage() != null) {
			message += message.isEmpty() ? "" : ", ";
			message += "message: " + errorResponse.getMessage();
		}
		return message;
	}

	/**
	 * This is reached only with a non-null, non-String message, so checkNotNull passes; each value
	 * must be a list of strings. {"title": ["is too long"]} gives "field: title is too long", two
	 * messages give "field: title, messages: a, b", and several fields are appended with no
	 * separator.
	 */
	private String extractDetailedMessage(GitLabErrorResponse errorResponse) {
		Map<String, Object> messageWithDetails = (Map<String, Object>) errorResponse.getMessage();

		final StringBuilder messageBuilder = new StringBuilder();
		Preconditions.checkNotNull(messageWithDetails).forEach((fieldName, messageObj) -> {
			List<String> fieldMessages = (List<String>) messageObj;
			messageBuilder.append("field: ");//$NON-NLS-1$
			messageBuilder.append(fieldName);
			messageBuilder.append(fieldMessages.size() > 1 ? ", messages: " : " ");//$NON-NLS-1$
			messageBuilder.append(Joiner.on(", ").join(fieldMessages));//$NON-NLS-1$
		});

		return messageBuilder.toString();
	}

	private boolean isUninformative500Error(String message) {
		return message.endsWith("500 Internal Server Error");
	}

	private String addInformationAboutRequest(RestResponse<?> response) {
		// include what info we have about the request that caused the error
		final String requestMethod = response.getHeader("Method");
		// A Method header "PUT" and path /projects/7/issues/3 give ", request: PUT to
		// /projects/7/issues/3"; without the header the result is ", request:
		// /projects/7/issues/3".
		return ", request:" + (requestMethod != null ? MessageFormat.format(" {0} to ", requestMethod) : " ") + getRequestPath(response);
	}

}
