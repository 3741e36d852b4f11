/*
 * Turns unsuccessful Asana responses into more specific connector exceptions. It checks the status
 * code, request method, request path and the message of the exception built by the base class.
 * When the Content-Type mentions json, error details come from the Asana error body; otherwise the
 * base extraction is used.
 */
package com.selvovo.connector.asana.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.asana.model.AsanaErrors;

import java.io.Reader;
import java.util.Collections;
import java.util.List;

public class AsanaResponseProcessor extends ResponseProcessor {

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader data) {
		// The base exception is built first so its message can be tested. It is returned unchanged
		// when no rule below matches.
		ConnectorException exception = super.createUnsuccessfulException(response, data);
		String message = exception.getMessage();

		// The order matters. A 404 about an unrecognized user must be caught here, because the
		// artifact rule below accepts every 404 and would claim it first.
		if (isPersonNotFoundError(response, message)) {
			return new PersonNotFoundException(message);
		}
		if (isArtifactNotFoundError(response, message)) {
			return new ArtifactNotFoundException(message);
		}
		if (isLinkedArtifactNotFoundError(response, message)) {
			return new LinkedArtifactNotFoundException(message, null);
		}
		return exception;

	}

	private boolean isPersonNotFoundError(RestResponse<?> response, String message) {
		return isNotFound(response) && message.contains("user: Not a recognized ID:");
	}

	/**
	 * Example: a DELETE that gets a 400 counts as a missing artifact. So does a 400 for a PUT on a
	 * path containing /tasks whose message contains "task: Not a Long:".
	 */
	private boolean isArtifactNotFoundError(RestResponse<?> response, String message) {
		// Any 404 is treated as a missing artifact
		return isNotFound(response) || (isBadRequest(response) && response.getRequestMethod() == HttpMethod.DELETE)
				|| (isBadRequest(response) && isUpdatingTask(response) && message.contains("task: Not a Long:"));
	}

	private boolean isLinkedArtifactNotFoundError(RestResponse<?> response, String message) {
		// Only 400 responses that name a parent which is not a Long or not a recognized ID
		// qualify. A 404 never gets this far, because the artifact rule has already taken it.
		return isBadRequest(response) && (message.contains("parent: Not a Long:")
				|| message.contains("parent: Not a recognized ID:"));

	}

	private boolean isNotFound(RestResponse<?> response) {
		return response.getResponseCode() == 404;
	}

	private boolean isBadRequest(RestResponse<?> response) {
		return response.getResponseCode() == 400;
	}

	private boolean isUpdatingTask(RestResponse<?> response) {
		// This is a substring test, so /tasks/123 and any other path containing /tasks match.
		return response.getRequestMethod() == HttpMethod.PUT && response.getRequestURI().getPath().contains("/tasks");
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader data) {
		if (isJsonResponse(response)) {
			AsanaErrors errors = processResponse(AsanaErrors.class, response, data);
			// If the JSON body deserializes to null, a single empty message is returned instead of
			// an empty list.
			return (errors == null) ? Collections.singletonList("") : errors.getMessages();
		} else {
			return super.extractDetailedUnsuccessfulMessages(response, data);
		}
	}

	private boolean isJsonResponse(RestResponse<?> response) {
		String contentType = response.getHeader("Content-Type");
		// A missing Content-Type header, or one that does not mention json, falls back to the base
		// extraction.
		return contentType != null && contentType.contains("json");
	}

	public AsanaResponseProcessor() {
		// Responses are deserialized with a Gson builder that has default settings.
		super(new GsonDeserializer(new GsonBuilder()));
	}

}
