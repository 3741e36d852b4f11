/*
 * Turns Clarizen HTTP responses into results or exceptions. An HTML body is never accepted as
 * success. A failure with status 500, 401 or 403 and a JSON content type is parsed into a
 * ClarizenError. Its error code, together with the request method and URI, then selects a specific
 * exception. Responses that match none of these rules, or are not Clarizen errors, fall back to
 * the base class's handling, and Clarizen errors are also kept out of the base retry logic.
 */
package com.selvovo.connector.clarizen.rest;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.clarizen.model.ClarizenError;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.apache.http.entity.ContentType;

public class ClarizenResponseProcessor extends ResponseProcessor {

	public ClarizenResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	/**
	 * Checked before the base status test, so an HTML body counts as a failure whatever the status
	 * code.
	 */
	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		// If HTML is returned, then this should NOT be considered a
		// successful operation.
		if (isHtmlResponse(response)) {
			return false;
		}

		return super.isSuccessful(response);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// A reader can be consumed only once, so the body is buffered as a string. It is parsed
		// here for a Clarizen error and then replayed to the base class through a fresh
		// StringReader.
		String responseContent = readResponse(reader);
		if (isClarizenErrorResponse(response)) {
			// Throws when the error maps to a specific exception; otherwise it returns and the
			// generic exception is built below.
			handleClarizenErrors(response, responseContent);
		}

		return super.createUnsuccessfulException(response, new StringReader(responseContent));
	}

	/**
	 * Reads the whole remaining stream; an I/O failure is rethrown as a ConnectorException
	 * carrying the original cause.
	 */
	private String readResponse(Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	@Override
	protected boolean isRetryableError(RestResponse<?> response, Reader reader) {
		// A Clarizen JSON error is never retried here, even when the base class would retry it.
		// For example, a 500 with application/json is not retryable, while a 500 with an HTML body
		// keeps the base decision.
		return super.isRetryableError(response, reader) && !isClarizenErrorResponse(response);
	}

	private boolean isClarizenErrorResponse(RestResponse<?> response) {
		// Both conditions must hold. A 404 with JSON, or a 401 with HTML, does not qualify.
		return (isInternalServerErrorResponse(response) || response.getResponseCode() == 401 || response
				.getResponseCode() == 403) && isJsonResponse(response);
	}

	private boolean isJsonResponse(RestResponse<?> response) {
		String header = response.getHeader("Content-Type");
		// Lowercasing and a prefix match accept variants such as "Application/JSON;
		// charset=utf-8"; a missing header yields false.
		return header != null && header.toLowerCase().startsWith(ContentType.APPLICATION_JSON.getMimeType());
	}

	/**
	 * Checks run in a fixed order and the first match throws. EntityNotFound always ends in an
	 * exception, so the later checks only see other codes. If no rule matches, the method returns
	 * normally.
	 */
	private void handleClarizenErrors(RestResponse<?> response, String responseContent) {
		ClarizenError error = getClarizenErrorFromResponse(response, responseContent);

		if (isEntityNotFoundError(error.getErrorCode())) {
			handleEntityNotFoundError(error, response);
		}
		if (isSessionExpiredError(error.getErrorCode())) {
			throw new AuthenticationStateExpiredException(buildExceptionMessage(error));
		}
		if (isLoginFailureError(error.getErrorCode())) {
			throw new AuthenticationFailedException(buildExceptionMessage(error));
		}
		// Placed after the code-specific checks, so a 403 on a changeState POST with code
		// SessionTimeout is reported as expired authentication rather than retried.
		if (isTemporaryStateTransitionError(response, error)) {
			throw new RetryOperationException(new ConnectorException(buildExceptionMessage(error)));
		}
		if (isInvalidFieldError(error)) {
			throw new ClarizenInvalidFieldException(buildExceptionMessage(error));
		}
		// DuplicateKey and the project-busy message become a retryable exception only for upsert
		// POSTs; on other requests they fall through to the generic exception.
		if (isCreateWorkItemOperation(response) && isForceRetryError(error)) {
			throw new ClarizenRetryableException(buildExceptionMessage(error));
		}
	}

	private boolean isTemporaryStateTransitionError(RestResponse<?> response, ClarizenError error) {
		// Matches a POST whose URI ends with "/data/changeState" when the code is "General", or
		// when the status is 403 whatever the code.
		return HttpMethod.POST.equals(response.getRequestMethod()) && response.getRequestURI().toString().endsWith("/data/changeState")
				&& ("General".equals(error.getErrorCode()) || response.getResponseCode() == 403);
	}

	private boolean isEntityNotFoundError(String errorCode) {
		return "EntityNotFound".equals(errorCode);
	}

	/**
	 * Refines EntityNotFound by request: a user URI gives PersonNotFound, a missing "Document"
	 * message gives AttachmentNotFound, and a PUT or upsert POST gives LinkedArtifactNotFound. A
	 * DELETE gives ArtifactNotFound and anything else a plain ConnectorException. The order
	 * settles overlaps, so a DELETE on a user URI is reported as a missing person.
	 */
	private void handleEntityNotFoundError(ClarizenError error, RestResponse<?> response) {
		if (isRetrievePersonResponse(response)) {
			throw new PersonNotFoundException(buildExceptionMessage(error));
		}
		if (isAttachmentNotFoundResponse(error)) {
			throw new AttachmentNotFoundException(buildExceptionMessage(error));
		}
		if (isCreateOperation(response)) {
			throw new LinkedArtifactNotFoundException(buildExceptionMessage(error), null);
		}
		if (isDeleteOperation(response)) {
			throw new ArtifactNotFoundException(buildExceptionMessage(error));
		}

		throw new ConnectorException(buildExceptionMessage(error));
	}

	private boolean isCreateOperation(RestResponse<?> response) {
		return HttpMethod.PUT.equals(response.getRequestMethod()) || isCreateWorkItemOperation(response);
	}

	private boolean isCreateWorkItemOperation(RestResponse<?> response) {
		return HttpMethod.POST.equals(response.getRequestMethod()) && response.getRequestURI().toString().contains("/data/upsert");
	}

	private boolean isDeleteOperation(RestResponse<?> response) {
		return HttpMethod.DELETE.equals(response.getRequestMethod());
	}

	private boolean isRetrievePersonResponse(RestResponse<?> response) {
		// Matches on the URI alone, so it applies to any HTTP method.
		return response.getRequestURI().toString().contains("/data/objects/user/");
	}

	private boolean isAttachmentNotFoundResponse(ClarizenError error) {
		return error.getMessage() != null && error.getMessage().contains("'Document' was not found");
	}

	private boolean isSessionExpiredError(String errorCode) {
		return "SessionTimeout".equals(errorCode);
	}

	private boolean isLoginFailureError(String errorCode) {
		return "LoginFailure".equals(errorCode);
	}

	private boolean isInvalidFieldError(ClarizenError error) {
		return "InvalidField".equals(error.getErrorCode());
	}

	private boolean isForceRetryError(ClarizenError error) {
		return isDuplicateKeyError(error) || isBusyWithOtherUpdateError(error);
	}

	private boolean isDuplicateKeyError(ClarizenError error) {
		return "DuplicateKey".equals(error.getErrorCode());
	}

	private boolean isBusyWithOtherUpdateError(ClarizenError error) {
		// Requires the exact busy-project sentence from the server; any change in its wording
		// makes this return false.
		return "General".equals(error.getErrorCode())
				&& error.getMessage() != null
				&& error
						.getMessage()
						.contains(
								"This project is currently running an update process as set by another user, please try to perform this operation again shortly.");
	}

	private String buildExceptionMessage(ClarizenError error) {
		// MessageFormat renders a null argument as the text "null".
		return MessageFormat.format("Error Code: {0}, Error Message: {1}, Reference ID: {2}", error.getErrorCode(),
				error.getMessage(), error.getReferenceId());
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// For Clarizen errors the list holds code, message and reference id in that order, and the
		// last two may be null. Otherwise the whole body is the single entry. This reads the
		// reader directly, so it needs one that has not been consumed.
		if (isClarizenErrorResponse(response)) {
			ClarizenError error = getClarizenErrorFromResponse(response, readResponse(reader));
			return Lists.newArrayList(error.getErrorCode(), error.getMessage(), error.getReferenceId());
		}

		return Collections.singletonList(readResponse(reader));
	}

	private ClarizenError getClarizenErrorFromResponse(RestResponse<?> response, String responseContent) {
		ClarizenError error = deserializeClarizenResponse(response, responseContent);
		// A body that parses but carries no error code is rejected here, so every caller can rely
		// on a non-empty code.
		if (Strings.isNullOrEmpty(error.getErrorCode())) {
			throw new ConnectorException(MessageFormat.format("Unexpected Clarizen error response content. {0}: {1}",
					response.getStatusPhrase(), responseContent));
		}
		return error;
	}

	private ClarizenError deserializeClarizenResponse(RestResponse<?> response, String responseContent) {
		try {
			return getDeserializer().deserialize(ClarizenError.class, new StringReader(responseContent));
		} catch (ConnectorException e) {
			// A parse failure on a 500 is reported as a transport error, while one on a 401 or 403
			// becomes a plain connector error. Both messages include the status phrase and the
			// body.
			if (isInternalServerErrorResponse(response)) {
				throw new ConnectorTransportException(buildDeserializationErrorMessage(response, responseContent), e);
			} else {
				throw new ConnectorException(buildDeserializationErrorMessage(response, responseContent), e);
			}
		}
	}

	private boolean isInternalServerErrorResponse(RestResponse<?> response) {
		return response.getResponseCode() == 500;
	}

	private String buildDeserializationErrorMessage(RestResponse<?> response, String responseContent) {
		return MessageFormat.format("Error deserializing Clarizen error response. {0}: {1}", response.getStatusPhrase(),
				responseContent);
	}
}
