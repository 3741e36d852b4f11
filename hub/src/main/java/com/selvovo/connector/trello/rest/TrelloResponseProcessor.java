/*
 * Adapts the shared response handling to the Trello API, checking successful non-GET batch
 * responses for failures and turning unsuccessful responses into specific exceptions or messages.
 * For such a batch response, process reads the whole body into a string and hands a fresh reader
 * over that string to the base processing, because the first reader has been consumed. For
 * failures, createUnsuccessfulException maps 404 codes, and 403 codes from the attachments host,
 * to not-found exceptions. extractDetailedUnsuccessfulMessages picks a message by status code or
 * Content-Type, reading either plain text or a JSON error object.
 */
package com.selvovo.connector.trello.rest;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.trello.model.TrelloServerError;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.http.entity.ContentType;
import org.eclipse.jdt.annotation.Nullable;

public class TrelloResponseProcessor extends ResponseProcessor {
	public TrelloResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	@Nullable
	public <T> T process(Class<T> payloadType, RestResponse<?> response, Reader reader) {
		// Only requests whose path contains /1/batch and whose method is not GET are checked; a
		// successful POST to /1/batch is buffered, while a GET there or a failed response goes
		// straight to the base class.
		if (super.isSuccessful(response) && response.getRequestURI().getPath().contains("/1/batch")
				&& !Objects.equals(response.getRequestMethod(), HttpMethod.GET)) {
			final StringReader newReader = findErrorInBatchedLinkRequest(reader);
			return super.process(payloadType, response, newReader);
		}

		return super.process(payloadType, response, reader);
	}

	private StringReader findErrorInBatchedLinkRequest(final Reader reader) {
		final String content = parseResponseBody(reader);

		// a batch response that is an array of strings reports failed requests
		if (content.startsWith("[\"")) {
			throw new LinkedArtifactNotFoundException(content, null);
		}

		// The buffered text stands in for the original reader, which is now exhausted.
		return new StringReader(content);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// A 404 is checked first and mapped by request path, with an empty message.
		if (404 == response.getResponseCode()) {
			return determineNotFoundException(response, "");
		} else if (isAttachmentNotFound(response)) {
			return new AttachmentNotFoundException();
		} else {
			return super.createUnsuccessfulException(response, reader);
		}
	}

	private boolean isAttachmentNotFound(RestResponse<?> response) {
		// Only a 403 from a host containing trello-attachments counts; any other 403 falls through
		// to the base class.
		return response.getResponseCode() == 403 && response.getRequestURI().getHost().contains("trello-attachments");
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		if (422 == response.getResponseCode()) {
			// A 422 always gets this fixed message, whatever the body holds.
			return Collections.singletonList("Code: 422, Message: Limit of 100 attachments on a card reached");
		} else if (isPlainTextResponse(response)) {
			final String errorMessage = parseResponseBody(reader);

			// A body of exactly "invalid id" is thrown as a not-found exception rather than
			// returned as a message.
			if ("invalid id".equals(errorMessage)) {
				throw determineNotFoundException(response, errorMessage);
			} else {
				return Collections.singletonList(
						MessageFormat.format("Code: {0}, Message: {1}", response.getResponseCode(), errorMessage));
			}
		} else if (isJsonResponse(response)) {
			// Only the message of the deserialized server error goes into the list.
			final TrelloServerError error = getDeserializer().deserialize(TrelloServerError.class,
					new StringReader(parseResponseBody(reader)));
			return Collections.singletonList(error.getMessage());
		} else {
			return super.extractDetailedUnsuccessfulMessages(response, reader);
		}
	}

	private boolean isPlainTextResponse(RestResponse<?> response) {
		// A missing header counts as not plain text; the substring match lets values with
		// parameters, such as a charset, still match.
		return Optional.ofNullable(response.getHeader("Content-Type"))
				.map(s -> s.contains(MediaType.TEXT_PLAIN.toString()))
				.orElse(false);
	}

	private boolean isJsonResponse(final RestResponse<?> response) {
		final String responseHeader = response.getHeader("Content-Type");
		// Compared lowercased as a prefix, so "Application/JSON; charset=utf-8" matches.
		return responseHeader != null
				&& responseHeader.toLowerCase().startsWith(ContentType.APPLICATION_JSON.getMimeType());
	}

	/**
	 * Reads the reader to its end, so it can be done only once per reader; a read failure becomes
	 * a ConnectorException carrying the cause.
	 */
	private String parseResponseBody(final Reader reader) {
		final String errorMessage;
		try {
			errorMessage = CharStreams.toString(reader);
		} catch (final IOException e) {
			throw new ConnectorException("Error reading plain text response.", e);
		}
		return errorMessage;
	}

	private ConnectorException determineNotFoundException(final RestResponse<?> response, String errorMessage) {
		// Paths are tested in order, so one containing both /members and /attachments yields
		// PersonNotFoundException; any other path gives ArtifactNotFoundException.
		if (response.getRequestURI().getPath().contains("/members")) {
			return new PersonNotFoundException(errorMessage);
		} else if (response.getRequestURI().getPath().contains("/attachments")) {
			return new AttachmentNotFoundException(errorMessage);
		} else {
			return new ArtifactNotFoundException(errorMessage);
		}
	}
}
