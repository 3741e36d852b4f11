/*
 * Maps unsuccessful Tracker responses to connector exceptions by looking at the status code, the
 * request URI and the expected payload type, and falls back to the base response processor for
 * anything not recognized. Some outcomes are thrown directly, while attachment outcomes are
 * returned. The error body is read as a PivotalRestError, whose problem or requirement text can
 * also signal a missing artifact.
 */
package com.selvovo.connector.pivotal.tracker.rest;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonSyntaxException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.pivotal.tracker.model.PivotalRestError;

import java.io.Reader;
import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PivotalResponseProcessor extends ResponseProcessor {

	/**
	 * Path segments that name collections; a request whose last segment is not one of these is
	 * treated as addressing a single item.
	 */
	private static final ImmutableList<Object> ENDPOINTS = ImmutableList.of("tasks", "releases", "stories", "epics",
			"memberships", "file_attachments", "projects", "accounts", "labels", "integrations", "uploads");
	private static final Logger LOGGER = LoggerFactory.getLogger(PivotalResponseProcessor.class);

	public PivotalResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// A 403 counts as an authentication error, but requests whose URI contains /me are
		// excluded, so they reach the later checks and the base handling instead of reporting
		// expired authentication.
		if (isAuthenticationError(response, reader)
				&& !(response.getRequestURI().toASCIIString().contains("/me"))) {
			throw new AuthenticationStateExpiredException();
		}
		// The order of these checks matters: a 404 on a memberships URI or on a download URI would
		// also match the single-item artifact check, so the more specific checks run first.
		if (isPersonNotFoundError(response)) {
			throw new PersonNotFoundException();
		}
		if (isAttachmentNotFoundError(response)) {
			return new AttachmentNotFoundException();
		}
		if (isAttachmentDownloadLinkRedirectedError(response)) {
			return new RetryOperationException(new AttachmentNotFoundException());
		}
		if (isArtifactNotFoundError(response)) {
			throw new ArtifactNotFoundException();
		}
		return super.createUnsuccessfulException(response, reader);
	}

	@Override
	protected boolean isAuthenticationError(RestResponse<?> response, Reader reader) {
		if (403 == response.getResponseCode()) {
			return true;
		}
		return super.isAuthenticationError(response, reader);
	}

	private boolean isAttachmentNotFoundError(RestResponse<?> response) {
		return 404 == response.getResponseCode() && isAttachmentDownloadError(response);
	}

	private boolean isAttachmentDownloadLinkRedirectedError(RestResponse<?> response) {
		return 406 == response.getResponseCode() && isAttachmentDownloadError(response);
	}

	private boolean isAttachmentDownloadError(RestResponse<?> response) {
		return response.getRequestURI().toASCIIString().endsWith("/download");
	}

	private boolean isPersonNotFoundError(RestResponse<?> response) {
		return (404 == response.getResponseCode() || 500 == response.getResponseCode())
				&& response.getRequestURI().toASCIIString().contains("memberships");
	}

	/**
	 * A 400 when no payload is expected (Void) is treated as a missing artifact; a 404 counts only
	 * when the URI addresses one item.
	 */
	private boolean isArtifactNotFoundError(RestResponse<?> response) {
		boolean deleteArtifactNotFound = response.getExpectedPayloadType().equals(Void.class)
				&& (400 == response.getResponseCode());
		boolean singleItemNotFound = isSingleItemUri(response.getRequestURI())
				&& (404 == response.getResponseCode());
		return singleItemNotFound || deleteArtifactNotFound;
	}

	private boolean isSingleItemUri(URI uri) {
		// For /services/v5/projects/12/stories/34 the last segment is 34, which is not a listed
		// endpoint, so the URI is single-item; for /services/v5/projects/12/stories it is not. The
		// path needs at least one non-empty segment for get to succeed.
		List<String> segments = Splitter.on('/').omitEmptyStrings().splitToList(uri.getPath());
		String lastSegment = segments.get(segments.size() - 1);
		return !ENDPOINTS.contains(lastSegment);
	}

	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		PivotalRestError error = null;
		// Any ConnectorException from deserializing yields an empty list; only those caused by a
		// JsonSyntaxException are logged, at trace level.
		try {
			error = getDeserializer().deserialize(PivotalRestError.class, reader);
		} catch (ConnectorException e) {
			// If we get a syntax exception then the payload is not an error, so ignore it.
			if (e.getCause() instanceof JsonSyntaxException) {
				LOGGER.trace("Unexpected exception processing error response", e);
			}
			return ImmutableList.of();
		}

		String problem = error.getGeneralProblem();
		String requirement = error.getRequirement();

		// Known problem texts for a missing story or task become an ArtifactNotFoundException that
		// carries the joined messages.
		if (problem != null && (problem.contains("No story found") || problem.contains("No task found") || problem
				.contains("Couldn't find story"))) {
			throw new ArtifactNotFoundException(getErrorMessagesAsString(error));
		} else if (requirement != null
				&& requirement.matches("The 'id' parameter value was '.*' but must be of type 'int'")) {
			// The regex must match the whole requirement, for example The 'id' parameter value was
			// 'abc' but must be of type 'int', so an id rejected for not being an int is reported
			// as a missing artifact.
			throw new ArtifactNotFoundException(getErrorMessagesAsString(error));
		}

		return error.getErrorMessages();
	}

	private String getErrorMessagesAsString(PivotalRestError error) {
		// Null messages are skipped, so [a, null, b] becomes a, b.
		return Joiner.on(", ").skipNulls().join(error.getErrorMessages());
	}
}
