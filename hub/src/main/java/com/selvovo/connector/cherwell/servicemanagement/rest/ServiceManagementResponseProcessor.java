/*
 * Turns failed Service Management responses into more specific connector exceptions. The base
 * class first builds a generic exception from the response. Its message is then matched against
 * the status code and marker strings, and for not-found errors the request path picks the
 * exception type. Error text comes from a JSON body's error message or from a plain-text body, and
 * other content types fall back to the base extraction.
 */
package com.selvovo.connector.cherwell.servicemanagement.rest;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.cherwell.servicemanagement.model.ServiceManagementErrable;
import com.selvovo.connector.cherwell.servicemanagement.options.ServiceManagementOptionNotFoundException;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManagementResponseProcessor extends ResponseProcessor {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ServiceManagementResponseProcessor.class);

	public ServiceManagementResponseProcessor(final Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(final RestResponse<?> response, final Reader reader) {
		final ConnectorException exception = super.createUnsuccessfulException(response, reader);

		// Checks run in order and the first match wins, so a 400 with token error text never
		// reaches the 500 checks. A response matching none of them returns the base exception
		// unchanged.
		if (isBadRequestForToken(response, exception.getMessage())) {
			return new AuthenticationFailedException(exception.getMessage());

		} else if (isRecordNotFoundError(response, exception.getMessage())) {
			// Not-found errors are refined by path. A path containing getuser gives a person
			// error, and one containing relatedbusinessobject gives a linked-artifact error that
			// keeps the original as its cause. Any other path gives a plain artifact error.
			if (isUserRequest(response)) {
				return new PersonNotFoundException(exception.getMessage());
			} else if (isRelationshipRequest(response)) {
				return new LinkedArtifactNotFoundException(exception.getMessage(),
						exception);
			}

			return new ArtifactNotFoundException(exception.getMessage());

		} else if (isValueNotValidError(response, exception.getMessage())) {
			// A 500 containing ValueNotValid is rewrapped as a plain connector exception that
			// carries only the message, without the base exception as its cause.
			return new ConnectorException(exception.getMessage());

		} else if (isOptionNotFoundError(response, exception.getMessage())) {
			return new ServiceManagementOptionNotFoundException(exception.getMessage());
		}

		return exception;
	}

	/**
	 * These are case-sensitive substring tests on the whole message, so marker text anywhere in it
	 * counts. For example, a 400 whose message includes invalid_grant becomes an authentication
	 * failure, while a 401 with the same text does not.
	 */
	private boolean isBadRequestForToken(final RestResponse<?> response, final String errorMessage) {
		return response.getResponseCode() == 400
				&& (errorMessage.contains("invalid_client_id")
						|| errorMessage.contains("invalid_grant")
						|| errorMessage.contains("unsupported_grant_type"));
	}

	private boolean isRecordNotFoundError(final RestResponse<?> response, final String errorMessage) {
		return response.getResponseCode() == 500
				&& errorMessage.contains("RECORDNOTFOUND");
	}

	private boolean isValueNotValidError(final RestResponse<?> response, final String errorMessage) {
		return response.getResponseCode() == 500
				&& errorMessage.contains("ValueNotValid");
	}

	private boolean isOptionNotFoundError(final RestResponse<?> response, final String errorMessage) {
		return response.getResponseCode() == 500
				&& errorMessage.contains("EXPRESSIONNOTFOUND");
	}

	/**
	 * Only the URI path is tested, not the query string, and any path containing getuser counts.
	 */
	private boolean isUserRequest(final RestResponse<?> response) {
		return response.getRequestURI().getPath().contains("getuser");
	}

	private boolean isRelationshipRequest(final RestResponse<?> response) {
		return response.getRequestURI().getPath().contains(
				"relatedbusinessobject");
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(final RestResponse<?> response, final Reader reader) {
		// The Content-Type header decides how the body is read. A missing header, or one matching
		// neither json nor text/plain, goes straight to the base extraction.
		if (isJsonResponse(response)) {
			final ServiceManagementErrable errable = processResponse(ServiceManagementErrable.class, response, reader);
			// A null deserialized body gives a one-element list holding the empty string rather
			// than an empty list.
			return Lists.newArrayList(errable != null ? errable.getErrorMessage() : "");

		} else if (isPlainTextResponse(response)) {
			final String plainText = getPlainTextContent(reader);

			// An empty or null plain-text body, including the empty string returned after a read
			// failure, falls through to the base extraction.
			if (!Strings.isNullOrEmpty(plainText)) {
				return ImmutableList.of(plainText);
			}
		}

		return super.extractDetailedUnsuccessfulMessages(response, reader);
	}

	private boolean isJsonResponse(final RestResponse<?> response) {
		final String contentType = response.getHeader("Content-Type");
		return contentType != null && contentType.contains("json");
	}

	private boolean isPlainTextResponse(final RestResponse<?> response) {
		final String contentType = response.getHeader("Content-Type");
		return contentType != null && contentType.contains("text/plain");
	}

	/**
	 * Reads all remaining characters of the body. A read failure is logged only at trace level and
	 * becomes an empty string, so building the exception can go on.
	 */
	private String getPlainTextContent(final Reader reader) {
		try {
			return CharStreams.toString(reader);

		} catch (final IOException e) {
			LOGGER.trace("Unexpected error reading plaintext response but continuing", e);
		}

		return "";
	}

}
