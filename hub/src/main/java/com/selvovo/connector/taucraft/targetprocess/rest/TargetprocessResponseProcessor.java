/*
 * Turns failed Targetprocess responses into connector exceptions, checking in a fixed order: 403
 * becomes a permission error with the server's message, a 302 to the login page an authentication
 * failure, 400 or 500 on a users request a missing person, 404 a missing person or artifact, and
 * 400, 501 or whatever the base class finds retryable a retry. Any other failure goes to the base
 * class with the buffered body. HTML bodies count as failures and HTML error pages are mapped by
 * their content.
 */
package com.selvovo.connector.taucraft.targetprocess.rest;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessStatus;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessUsersResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class TargetprocessResponseProcessor extends ResponseProcessor {

	/**
	 * Status codes compared below; 403 is compared as a literal.
	 */
	private static final int FOUND = 302;
	private static final int BAD_REQUEST = 400;
	private static final int NOT_FOUND = 404;
	private static final int INTERNAL_SERVER_ERROR = 500;
	private static final int NOT_IMPLEMENTED = 501;

	public TargetprocessResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		// An HTML body is a failure even with a success code, since only JSON is expected.
		if (isHtmlResponse(response)) {
			return false;
		}
		return super.isSuccessful(response);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// Handled first because the forbidden case parses the reader itself rather than the
		// buffered text.
		if (response.getResponseCode() == 403) {
			return getForbiddenStatusException(response, reader);
		}
		// The body is read once into a string; later checks and the base class use this copy
		// because the reader is then used up.
		String fullResponse = readFullResponse(response, reader);

		if (isReturningLoginPage(response)) {
			return new AuthenticationFailedException();
		}

		// Checked before the 404 and retry cases, so a 400 on a users request becomes a missing
		// person rather than a retry.
		if (isPersonNotFoundException(response)) {
			return new PersonNotFoundException(fullResponse);
		}

		if (NOT_FOUND == response.getResponseCode()) {
			// A 404 on a path such as /api/v1/Users/99 counts as a missing person whatever the
			// message says.
			if (isPersonWithIdNotFoundException(fullResponse, response.getRequestURI())) {
				return new PersonNotFoundException(fullResponse);
			}
			return new ArtifactNotFoundException(fullResponse);
		}

		if (isRetryableError(response, reader)) {
			return new RetryOperationException(new ConnectorException(fullResponse));
		}

		// A fresh StringReader stands in for the already consumed reader.
		return super.createUnsuccessfulException(response, new StringReader(fullResponse));
	}

	private boolean isPersonNotFoundException(RestResponse<?> response) {
		return (BAD_REQUEST == response.getResponseCode() || INTERNAL_SERVER_ERROR == response.getResponseCode())
				&& response.getExpectedPayloadType().equals(TargetprocessUsersResponse.class);
	}

	private ConnectorException getForbiddenStatusException(RestResponse<?> response, Reader reader) {
		// A null status means no parsable body, so a message-less exception is returned.
		TargetprocessStatus status = processResponse(TargetprocessStatus.class, response, reader);
		if (status != null) {
			return new PermissionDeniedException(status.getMessage());
		}
		return new PermissionDeniedException();
	}

	@Override
	protected void handleHtmlErrorResponse(RestResponse<?> response, String html) {
		// HTML pages are told apart by content: an Error title means a missing attachment, the
		// login title an authentication failure, and anything else is retried.
		if (html.contains("<title>Error</title>")) {
			throw new AttachmentNotFoundException();
		} else if (html.contains("Targetprocess Login")) {
			throw new AuthenticationFailedException();
		} else {
			throw new RetryOperationException(new ConnectorException("Unknown HTML error response."));
		}
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		TargetprocessStatus status = processResponse(TargetprocessStatus.class, response, reader);
		if (status != null) {
			// Seven status fields are returned in this fixed order.
			String[] details = { status.getStatus(), status.getMessage(), status.getType(), status.getStackTrace(),
					status.getErrorMessage(), status.getErrorType(), status.getErrorStackTrace() };
			return Arrays.asList(details);
		}
		return Collections.emptyList();
	}

	@Override
	protected boolean isRetryableError(RestResponse<?> response, Reader reader) {
		// Every 400 and 501 is retried here, adding to the cases the base class retries.
		if (response.getResponseCode() == BAD_REQUEST || response.getResponseCode() == NOT_IMPLEMENTED) {
			return true;
		}

		return super.isRetryableError(response, reader);
	}

	private static boolean isReturningLoginPage(RestResponse<?> response) {
		// getHeader is checked for null before getHeaderChecked reads the Location value.
		return response.getResponseCode() == FOUND && response.getHeader("Location") != null
				&& response.getHeaderChecked("Location").startsWith("/login.aspx");
	}

	private static boolean isPersonWithIdNotFoundException(String message, URI requestURI) {
		// (?i) makes both patterns case-insensitive, and Pattern.matches needs the whole string to
		// match.
		String personRequestPattern = "(?i).*/(GeneralUsers|Users|Requesters)/.*";
		String userNotFoundMessage = "(?i).*(User|Requester) with id .* not .*found.*";
		return Pattern.matches(userNotFoundMessage, message)
				|| Pattern.matches(personRequestPattern, requestURI.getPath());
	}

	private String readFullResponse(RestResponse<?> response, Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			// A read failure is wrapped with the status code and phrase.
			throw new ConnectorException(
					MessageFormat.format("Unable to read full response (HTTP {0}: {1}", response.getResponseCode(),
							response.getStatusPhrase()),
					e);
		}
	}
}
