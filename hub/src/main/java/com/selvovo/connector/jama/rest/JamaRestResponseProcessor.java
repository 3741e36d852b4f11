/*
 * Turns HTTP responses from the REST service into either success or a specific ConnectorException.
 * isSuccessful decides first whether a response counts as failed. For a failure,
 * createUnsuccessfulException buffers the body once and pulls meta.message out through the
 * deserializer. createUnsuccesfulExceptionFromDetails then picks an exception from the status
 * code, the request path and method, and that message, falling back to the superclass. Locking
 * failures, one attachment error and every HTML error page are wrapped in RetryOperationException.
 */
package com.selvovo.connector.jama.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ContainerNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.jama.model.JamaRestError;
import com.selvovo.connector.jama.model.JamaRestErrorResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JamaRestResponseProcessor extends ResponseProcessor {

	/**
	 * These message constants are matched as substrings of the extracted error message, except
	 * ATTACHMENT_NOT_PART_OF_PROJECT_MESSAGE, which must equal it exactly.
	 */
	private static final String NO_PERMISSION_MESSAGE = "You don't have permission to perform this action.";
	private static final String INVALID_LOCATION_MESSAGE = "is an invalid location";
	private static final String ATTACHMENT_NOT_PART_OF_PROJECT_MESSAGE = "Attachment is not part of project";
	private static final String UNABLE_TO_OBTAIN_LOCK_MESSAGE = "Unable to obtain a lock for the specified resource object or shared data that is related to the specified resource object.";
	private static final Logger LOGGER = LoggerFactory.getLogger(JamaRestResponseProcessor.class);
	private static final String ITEM_LOCKED_BY_USER = "Item is locked by another user";
	private static final String ITEM_LOCKED_BY_WORKFLOW_STATE = "Item has been locked";
	private static final String TOKEN_EXPIRED_MESSAGE = "token is expired";

	/**
	 * Example: with an empty response message, "Error processing request (HTTP 400)" comes back
	 * unchanged. With "bad id" the result is "Error processing request (HTTP 400) Response
	 * message: bad id".
	 */
	private static String appendResponseMessageIfNotEmpty(String originalMessage, String responseMessage) {
		if (responseMessage.isEmpty()) {
			return originalMessage;
		}
		return originalMessage + " Response message: " + responseMessage;
	}

	public JamaRestResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		// Special cases
		// a 404 error expected in an edge case workflow, coding around it
		if (response.getResponseCode() == 404 && response.getRequestURI().getPath().contains("workflowtransitionoptions")) {
			return true;
		}
		// Runs only after the 404 special case. An HTML body on any path without "/login.req" is
		// therefore a failure even with a 2xx code.
		if (isHtmlResponse(response)) {
			// If we receive HTML via a REST request, something wrong has happened
			// (except for login requests, which may respond with the redirection HTML)
			return response.getRequestURI().getPath().contains("/login.req") ? super.isSuccessful(response) : false;
		}

		return super.isSuccessful(response);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader responseReader) {
		// A Reader can be consumed only once, so the body is buffered into a string. Fresh
		// StringReaders over it go to the message extraction and, on fallback, to the superclass.
		String fullResponse = readFullResponse(response, responseReader);
		String message = extractErrorMessage(new StringReader(fullResponse));
		return createUnsuccesfulExceptionFromDetails(response, fullResponse, message);
	}

	ConnectorException createUnsuccesfulExceptionFromDetails(RestResponse<?> response, String fullResponse,
			String message) {

		// Checked first, so a failed relationship POST yields LinkedArtifactNotFoundException even
		// when its path would also match the item rule below.
		if (isInvalidRelationshipUpdate(response, message)) {
			return new LinkedArtifactNotFoundException(
					appendResponseMessageIfNotEmpty("Attempted to create a link to an invalid artifact.", message), null);
		}

		// A 404 on an item's children means the container was not found, otherwise the item
		if (response.getResponseCode() == 404 && response.getRequestURI().getPath().contains("/rest/v1/items/")) {
			// Example: a 404 on /rest/v1/items/42/children gives ContainerNotFoundException, while
			// one on /rest/v1/items/42 gives ArtifactNotFoundException.
			if (response.getRequestURI().getPath().contains("/children")) {
				return new ContainerNotFoundException(message);
			}
			return new ArtifactNotFoundException(message);
		}

		// Locking failures are retried
		if (isLockingFailure(response, message)) {
			return new RetryOperationException(new ArtifactLockedException(message));
		}

		// A 401 reaches this branch only when it is not a locking failure. The permission text is
		// checked before token expiry, and a 401 matching neither falls through to the superclass.
		if (response.getResponseCode() == 401) {
			if (message.contains(NO_PERMISSION_MESSAGE)) {
				return new PermissionDeniedException(message);
			} else if (message.contains(TOKEN_EXPIRED_MESSAGE)) {
				return new AuthenticationStateExpiredException(message);
			}
		} else if (response.getResponseCode() == 400) {
			return handleHttp400Response(response, fullResponse, message);
		}
		return super.createUnsuccessfulException(response, new StringReader(fullResponse));

	}

	/**
	 * A POST of a relationship to an invalid artifact results either in a 404 or in a 400 with
	 * {@link JamaRestResponseProcessor#NO_PERMISSION_MESSAGE}.
	 * 
	 * @param response request to check
	 * @param message message from the response exception
	 * @return true iff the request is trying to create an invalid relationship
	 */
	private boolean isInvalidRelationshipUpdate(RestResponse<?> response, String message) {
		// A 400 on a relationship POST without the no-permission text does not count here and goes
		// on to handleHttp400Response.
		return isRelationshipUpdateRequest(response) &&
				(response.getResponseCode() == 404
						|| (response.getResponseCode() == 400
								&& message.contains(NO_PERMISSION_MESSAGE)));
	}

	private boolean isRelationshipUpdateRequest(RestResponse<?> response) {
		return response.getRequestURI().getPath().contains("relationships")
				&& HttpMethod.POST.equals(response.getRequestMethod());
	}

	/**
	 * Each lock text counts only under its own status code: 409, 401 or 403. The same text under
	 * another code is not a locking failure.
	 */
	private boolean isLockingFailure(RestResponse<?> response, String message) {
		return (response.getResponseCode() == 409
				&& message.contains(UNABLE_TO_OBTAIN_LOCK_MESSAGE))
				|| (response.getResponseCode() == 401
						&& message.contains(ITEM_LOCKED_BY_USER))
				|| (response.getResponseCode() == 403
						&& message.contains(ITEM_LOCKED_BY_WORKFLOW_STATE));
	}

	ConnectorException handleHttp400Response(RestResponse<?> response, String fullResponse, String message) {
		// The ID checks win over the location and attachment checks. Anything unmatched falls back
		// to the superclass.
		if (isNumberFormatExceptionForRequestedId(response, message) || isNotIntegerException(response, message)) {
			// an invalid requested ID means the artifact cannot be found
			return new ArtifactNotFoundException(message);
		} else if (message.contains(INVALID_LOCATION_MESSAGE)) {
			// reported as a validation error rather than as an artifact not found exception
			return newInvalidLocationException(response, message);
		} else if (isAttachmentNotPartOfProjectPostError(response, message)) {
			return new RetryOperationException(new ConnectorException(appendResponseMessageIfNotEmpty("Error processing request (HTTP 400)", message)));
		}
		return super.createUnsuccessfulException(response, new StringReader(fullResponse));
	}

	@VisibleForTesting
	boolean isNumberFormatExceptionForRequestedId(RestResponse<?> response, String message) {
		// Surrounded by double quotes in the error message, e.g.:
		// "message": "For input string: \"5533315\""
		String[] messageElements = message.split("\"");
		String uriString = response.getRequestURI().toASCIIString();
		// Example: the message For input string: "12x" splits into "For input string: " and "12x",
		// and a request to /rest/v1/items/12x ends with "12x", giving true. A message without
		// quotes splits into one element and gives false.
		return messageElements.length >= 2
				// Compare with the end of the URI so that the value only matches the requested ID
				&& uriString.endsWith(messageElements[1]);
	}

	private boolean isNotIntegerException(RestResponse<?> response, String message) {
		// Both the URI and the message are lowercased, so the match ignores case.
		return response.getRequestURI().toASCIIString().toLowerCase().contains("/items/")
				&& message.toLowerCase()
						.contains("the provided value is not an integer or exceeds the limit for 32-bit integers");
	}

	protected boolean isAttachmentNotPartOfProjectPostError(RestResponse<?> response, String message) {
		return response.getRequestURI().getPath().contains("attachments")
				&& Objects.equals(HttpMethod.POST, response.getRequestMethod())
				&& Objects.equals(ATTACHMENT_NOT_PART_OF_PROJECT_MESSAGE, message);
	}

	private ValidationException newInvalidLocationException(RestResponse<?> response, String message) {
		ValidationStatus validationStatus = new ValidationStatus();
		// Example: status phrase "Bad Request" with message "X is an invalid location" gives the
		// single error "Invalid location: Bad Request Response message: X is an invalid location".
		message = appendResponseMessageIfNotEmpty(MessageFormat.format("Invalid location: {0}", response.getStatusPhrase()), message);
		validationStatus.addError(message);
		return new ValidationException(validationStatus);
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader responseReader) {
		String message = extractErrorMessage(responseReader);
		// An empty message yields an empty list rather than a list holding an empty string.
		return message.isEmpty() ? ImmutableList.of() : ImmutableList.of(message);
	}

	private String extractErrorMessage(Reader reader) {
		// Stays "" when meta is absent, its message is null, or deserializing throws
		// ConnectorException. Callers can then call contains and isEmpty without null checks.
		String message = "";
		try {
			JamaRestErrorResponse errorResponse = getDeserializer().deserialize(JamaRestErrorResponse.class, reader);
			JamaRestError error = errorResponse.getMeta();
			if (error != null) {
				message = Strings.nullToEmpty(error.getMessage());
			}
		} catch (ConnectorException e) {
			// The exception is swallowed, and the caller goes on with an empty message.
			LOGGER.trace("Unexpected exception processing error response", e);
		}
		return message;
	}

	private String readFullResponse(RestResponse<?> response, Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			// An IOException while buffering is rethrown as a ConnectorException that carries the
			// status code and phrase.
			throw new ConnectorException(
					MessageFormat.format("Unable to read full response (HTTP {0}: {1}", response.getResponseCode(),
							response.getStatusPhrase()),
					e);
		}
	}

	@Override
	protected void handleHtmlErrorResponse(RestResponse<?> response, String responseStringBuffer) {
		// The check is case-sensitive apart from these two spellings. A match yields a message
		// that leaves out the page body.
		if (responseStringBuffer.contains("Maintenance") || responseStringBuffer.contains("maintenance")) {
			String message = MessageFormat.format(
					"Error processing response (HTTP {0}): Jama is currently in Maintenance Mode.",
					response.getResponseCode());
			throw new RetryOperationException(new ConnectorException(message));

		}

		String message = MessageFormat.format("Error processing response (HTTP {0}: {1}): {2}",
				response.getResponseCode(),
				response.getStatusPhrase(), responseStringBuffer);
		// Every other HTML error is also made retryable, with the whole page text in its message,
		// so this method never returns normally.
		throw new RetryOperationException(new ConnectorException(message));
	}
}
