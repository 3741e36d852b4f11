/*
 * Turns failed SharePoint responses into specific connector exceptions. The body is read once into
 * a string and parsed as a SharePoint error where possible. It is then tested against a fixed
 * sequence of checks on status code, request path, HTTP method, error code and message, and the
 * first match decides the exception. When nothing matches, a fresh reader over the same text goes
 * to the base class.
 */
package com.selvovo.connector.microsoft.sharepoint.rest;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.sharepoint.model.SharePointErrorResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointResponseProcessor extends ResponseProcessor {

	/**
	 * These codes are matched as substrings of the error code text in the body, never parsed as
	 * numbers.
	 */
	private static final String SESSION_EXPIRED_CODE = "-2130575252";
	private static final String THROTTLE_EXCEEDED_CODE = "-2147024860";
	private static final String PERMISSION_DENIED_DUE_TO_SESSION_EXPIRED_CODE = "-2147024891";
	/**
	 * Used only for the isOnDemand check applied to 503 responses.
	 */
	private final ArtifactRepository repository;

	public SharePointResponseProcessor(Deserializer deserializer, ArtifactRepository repository) {
		super(deserializer);
		this.repository = repository;
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// We need to read the response since we are going to have to call it multiple times
		String fullResponse = readFullResponse(reader);
		// A missing or unparseable error body gives null, and errorMessage then falls back to an
		// empty string, so the substring checks below never see null.
		SharePointErrorResponse error = parseErrorMessage(response, new StringReader(fullResponse)).orElse(null);
		String errorMessage = error == null ? "" : Strings.nullToEmpty(error.getMessage());

		// Order matters. For example, a 400 on /web/siteusers becomes PersonNotFound because that
		// check runs before ArtifactNotFound, which would otherwise match the same response.
		if (isStaleArtifact(response, errorMessage)) {
			return new StaleArtifactException(errorMessage);
		}
		if (isAttachmentNotFound(response)) {
			return new AttachmentNotFoundException(errorMessage);
		}
		if (isPersonNotFound(response)) {
			return new PersonNotFoundException(errorMessage);
		}
		if (isArtifactNotFound(response)) {
			return new ArtifactNotFoundException(errorMessage);
		}
		if (isAttachmentFileTypeNotAuthorized(response)) {
			String message = "Authorization error. You may have blocked custom scripts at your SharePoint "
					+ "configuration that prevents certain file types from being uploaded. Please see "
					+ "the connector documentation for more details.";
			return new ConnectorException(message);
		}
		if (isSessionExpired(response, error)) {
			// A parsed code such as X produces the message "X: The security validation...";
			// without a code, the prefix is empty.
			String errorCode = error == null || Strings.isNullOrEmpty(error.getCode()) ? "" : error.getCode() + ": ";
			return new AuthenticationStateExpiredException(errorCode
					+ "The security validation for this URL needs to be re-established.");
		}
		if (isThrottleExceeded(response, error)) {
			return new ApiLimitExceededException("The query contains more items than allowed");
		}
		// A 503 counts as permission denied only for on-demand repositories; otherwise it falls
		// through to the base handling.
		if (response.getResponseCode() == 503
				&& SharePointApplicationVersion.isOnDemand(response.getRequestURI(), repository)) {
			return new PermissionDeniedException(
					"Server is unavailable. Check for 'Blocked' status in the Office 365 Message Center.");
		}
		// The original reader was consumed by readFullResponse, so the base class needs a new
		// reader over the saved text.
		return super.createUnsuccessfulException(response, new StringReader(fullResponse));
	}

	/**
	 * On an IOException the body becomes empty, so the checks that rely on message text find
	 * nothing to match.
	 */
	private String readFullResponse(Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			// Should never happen
			return "";
		}
	}

	/**
	 * Besides a 500, a 400 or 404 on the site users path also counts, through isArtifactNotFound.
	 */
	private boolean isPersonNotFound(RestResponse<?> response) {
		// If the username given to us by the user is malformed or does not point to
		// a legitimate sharepoint user, sharepoint seems to give REST API 500 errors
		// instead of returning an unknown person data
		return isPersonEndpoint(response) && (response.getResponseCode() == 500 || isArtifactNotFound(response));
	}

	private boolean isPersonEndpoint(RestResponse<?> response) {
		return response.getRequestURI().getPath().contains("/web/siteusers");
	}

	/**
	 * A 400 or 404 from a POST to an attachment path is excluded here. Because the path is an
	 * attachment path, it also skips isArtifactNotFound, so it goes on to the later checks.
	 */
	private boolean isAttachmentNotFound(RestResponse<?> response) {
		return isAttachmentEndpoint(response) && isNotFoundResponse(response)
				&& !HttpMethod.POST.equals(response.getRequestMethod());
	}

	/**
	 * A 403 from a POST to an attachment path gets a fixed explanatory message instead of the
	 * server's text.
	 */
	private boolean isAttachmentFileTypeNotAuthorized(RestResponse<?> response) {
		return response.getResponseCode() == 403 && response.getRequestMethod() == HttpMethod.POST
				&& isAttachmentEndpoint(response);
	}

	private boolean isAttachmentEndpoint(RestResponse<?> response) {
		return response.getRequestURI().getPath().contains("/AttachmentFiles");
	}

	/**
	 * Attachment paths are excluded, so their 400 and 404 responses are never reported as a
	 * missing artifact.
	 */
	private boolean isArtifactNotFound(RestResponse<?> response) {
		return isNotFoundResponse(response) && !isAttachmentEndpoint(response);
	}

	/**
	 * Both 400 and 404 count as not found.
	 */
	private boolean isNotFoundResponse(RestResponse<?> response) {
		return (response.getResponseCode() == 400 || response.getResponseCode() == 404);
	}

	/**
	 * Requires a parsed error and status 403; then any one of the codes or message fragments is
	 * enough. A 403 with an unparsed body is never treated as an expired session.
	 */
	private boolean isSessionExpired(RestResponse<?> response, @Nullable SharePointErrorResponse error) {
		if (error != null) {
			String errorCode = Strings.nullToEmpty(error.getCode());
			String errorMessage = Strings.nullToEmpty(error.getMessage());
			return response.getResponseCode() == 403
					&& (errorCode.contains(SESSION_EXPIRED_CODE)
							|| errorCode.contains(PERMISSION_DENIED_DUE_TO_SESSION_EXPIRED_CODE)
							|| errorMessage.contains("security validation for this page has timed out")
							|| errorMessage.contains("security validation for this page is invalid and might be corrupted")
							|| errorMessage
									.contains("You do not have permission to perform this action or access this resource"));
		}
		return false;
	}

	/**
	 * Only a 412 whose server message mentions the ETag mismatch counts; other 412 responses fall
	 * through.
	 */
	private boolean isStaleArtifact(RestResponse<?> response, String serverMessage) {
		return response.getResponseCode() == 412 && serverMessage.contains("does not match the object's ETag value");
	}

	/**
	 * Requires a parsed error, status 500, and either the throttle code or the list view threshold
	 * message.
	 */
	private boolean isThrottleExceeded(RestResponse<?> response, @Nullable SharePointErrorResponse error) {
		if (error != null) {
			String errorCode = Strings.nullToEmpty(error.getCode());
			String errorMessage = Strings.nullToEmpty(error.getMessage());
			return response.getResponseCode() == 500
					&& (errorCode.contains(THROTTLE_EXCEEDED_CODE)
							|| errorMessage.contains("exceeds the list view threshold"));
		}
		return false;
	}

	/**
	 * Returns at most one line, formatted as "message (code)", or an empty list when the body does
	 * not parse.
	 */
	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		Optional<SharePointErrorResponse> parseErrorMessage = parseErrorMessage(response, reader);
		return parseErrorMessage.isPresent()
				? ImmutableList.of(MessageFormat.format("{0} ({1})", parseErrorMessage.get().getMessage(),
						parseErrorMessage.get().getCode()))
				: ImmutableList.<String> of();
	}

	/**
	 * A ConnectorException during deserialization becomes an empty Optional, and so does a null
	 * result.
	 */
	private Optional<SharePointErrorResponse> parseErrorMessage(RestResponse<?> response, Reader reader) {
		try {
			SharePointErrorResponse error = processResponse(SharePointErrorResponse.class, response, reader);
			return Optional.ofNullable(error == null ? null : error);
		} catch (ConnectorException e) {
			return Optional.empty();
		}
	}

}
