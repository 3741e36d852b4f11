/*
 * Turns unsuccessful HP NGA REST responses into connector exceptions. The superclass builds a
 * generic exception, and createUnsuccessfulException classifies it by HTTP status, request URI and
 * substrings of its message. Retryable cases become RetryOperationException, known cases map to
 * specific exceptions through an ordered chain of checks, and anything else is returned unchanged.
 * Error bodies are parsed as HpNgaError JSON for detail messages, PermissionDeniedException from
 * the superclass's common handling is swallowed, and HTML bodies with status 500 are retried.
 */
package com.selvovo.connector.hp.nga.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.hp.nga.HpNgaHistoryLogException;
import com.selvovo.connector.hp.nga.exception.HpNgaInactiveSharedSpaceException;
import com.selvovo.connector.hp.nga.exception.HpNgaUserNotInContextException;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagAlreadyExistsException;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagNotFoundException;
import com.selvovo.connector.hp.nga.model.HpNgaError;

import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Response processor for responses for general requests to the HP NGA REST API.
 */
public class HpNgaResponseProcessor extends ResponseProcessor {
	/**
	 * Error codes matched as message substrings: ENTITY_NOT_FOUND feeds both the
	 * artifact-not-found and the user-tag checks, and PLATFORM_GENERAL_ERROR gates several
	 * linked-artifact checks as well as the final retry fallback.
	 */
	private static final String ENTITY_NOT_FOUND = "platform.entity_not_found";
	private static final String PLATFORM_GENERAL_ERROR = "platform.general_error";
	private static final String NON_EXISTING_REFERENCE = "platform.non_existing_reference";

	/**
	 * matches() must cover the whole message, so the leading and trailing .* allow surrounding
	 * text; group 1 is the id, for example 1005 from "The entity by id 1005 of type defect does
	 * not exist".
	 */
	private static final Pattern ENTITY_DOES_NOT_EXIST = Pattern.compile(
			".*The entity\\s+by id (.*) of type .* does not exist.*", Pattern.CASE_INSENSITIVE);
	/**
	 * This pattern has no trailing .*, so with matches() the message must end exactly one
	 * character after "is invalid".
	 */
	private static final Pattern INVALID_ID = Pattern.compile(".*Bad request. the id '.*' is invalid.",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ENTITY_WAS_DELETED = Pattern.compile(".* with id: .* was deleted",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ENTITY_ACTION_FAILED = Pattern.compile(".*Action upon entity of type .* has failed.*",
			Pattern.CASE_INSENSITIVE);

	public HpNgaResponseProcessor() {
		super(new GsonDeserializer(new GsonBuilder().serializeNulls().//
				registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())));
	}

	/**
	 * The retry check runs first, so a lock failure is retried even when its message would also
	 * match a specific exception below.
	 */
	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		final ConnectorException unsuccessfulException = super.createUnsuccessfulException(response, reader);
		if (isRetryableResponse(response, unsuccessfulException.getMessage())) {
			return new RetryOperationException(unsuccessfulException);
		}
		return createSpecificException(response, unsuccessfulException);
	}

	/**
	 * Precedence groups this as (403 and not platform.not_authorized and the path not ending in
	 * /attachments) or a retryable attachment error or a lock failure, and the last two retry at
	 * any status. A 403 carrying only platform.not_authorized is not retried and later becomes
	 * PermissionDeniedException.
	 */
	private boolean isRetryableResponse(RestResponse<?> response, String message) {
		return (HttpURLConnection.HTTP_FORBIDDEN == response.getResponseCode())
				&& (!isPermissionDeniedException(response, message)
						&& !response.getRequestURI().getPath().endsWith("/attachments"))
				|| isRetryableAttachmentError(message) || isArtifactLocked(message);
	}

	private boolean isPermissionDeniedException(RestResponse<?> response, String message) {
		return response.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN
				&& message.contains("platform.not_authorized");
	}

	private boolean isRetryableAttachmentError(String message) {
		return message.contains("platform.file_extension_error") && messageIndicatesRetryableFileExtensionError(message);
	}

	/**
	 * A platform.file_extension_error may have multiple causes having to do with mime-type etc; only the following 2
	 * types are treated as retryable.
	 */
	private boolean messageIndicatesRetryableFileExtensionError(String message) {
		return message.contains("error: Unknown content type") ||
				(message.contains("File content does not match its extension") &&
				message.contains("and the detected mime type is"));
	}

	private boolean isArtifactLocked(String message) {
		return message.contains("Failed to obtain lock for operation");
	}

	/**
	 * The first matching check wins, so order decides overlapping cases. isUserNotInContext
	 * implies isPermissionDeniedException and must stay before it. A
	 * platform.non_existing_reference message naming workspace_user becomes
	 * PersonNotFoundException before the user-tag and linked-artifact checks see it.
	 */
	protected ConnectorException createSpecificException(RestResponse<?> response, ConnectorException genericException) {
		final String message = genericException.getMessage();

		if (isPersonNotFound(message)) {
			return new PersonNotFoundException(message);
		}

		if (isUserNotInContext(response, message)) {
			return new HpNgaUserNotInContextException(message);
		}

		if (isInactiveSharedSpaceException(message)) {
			return new HpNgaInactiveSharedSpaceException(message);
		}

		if (isPermissionDeniedException(response, message)) {
			return new PermissionDeniedException(message);
		}

		// Any 404 whose path contains /attachments maps here, whatever the message, before the
		// entity checks run.
		if (isAttachmentNotFound(response.getResponseCode(), response.getRequestURI())) {
			return new AttachmentNotFoundException(message);
		}

		if (isArtifactNotFound(response, message)) {
			return new ArtifactNotFoundException(message);
		}

		if (isUserTagMissing(response.getResponseCode(), message)) {
			return new HpNgaUserTagNotFoundException(message);
		}

		if (isLinkedArtifactNotFound(message)) {
			return new LinkedArtifactNotFoundException(message, null);
		}

		if (isStaleArtifact(response.getResponseCode(), message)) {
			return new StaleArtifactException(message);
		}

		// A 500 on an attachments URI that no earlier check claimed is retried, with a message
		// naming the URI in place of the server's text.
		if (isAttachmentRetrievalFailure(response)) {
			return new RetryOperationException(new ConnectorException(getAttachmentRetrievalFailureMessage(response)));
		}

		if (isHistoryLogFailure(message)) {
			return new HpNgaHistoryLogException(message);
		}

		if (isUserTagAlreadyExistsException(response.getResponseCode(), message)) {
			return new HpNgaUserTagAlreadyExistsException(message);
		}

		// any remaining general error is retried
		if (isUnhandledGeneralError(message)) {
			return new RetryOperationException(genericException);
		}

		return genericException;
	}

	private boolean isUserNotInContext(RestResponse<?> response, String message) {
		return isPermissionDeniedException(response, message) && message.contains("user is not found in context");
	}

	private boolean isPersonNotFound(String message) {
		return (message.contains("user does not exist")) || //
				(isNonExistentEntityCanNotBeAssignedError(message) && message.contains("workspace_user"));
	}

	private boolean isInactiveSharedSpaceException(String message) {
		return message.contains("platform.sharedspace_not_active");
	}

	private boolean isAttachmentNotFound(int responseCode, URI requestUri) {
		return (responseCode == HttpURLConnection.HTTP_NOT_FOUND) && requestUri.getPath().contains("/attachments");
	}

	/**
	 * Precedence means only the entity_not_found branch needs a 404; the uuid, invalid-id,
	 * web-application, missing-subtype and PUT-id checks apply at any status.
	 */
	private boolean isArtifactNotFound(RestResponse<?> response, String message) {
		return (response.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				&& message.contains(ENTITY_NOT_FOUND)
				|| isInvalidGuidError(message) || isInvalidIdError(message)
				|| isPlatformWebApplicationError(message)
				|| isMissingSubtypeError(message)
				|| isEntityIdFromErrorMessageSameAsIdInUriPath(response, message);
	}

	private boolean isInvalidGuidError(String message) {
		return message.contains("Illegal value for uuid");
	}

	private boolean isInvalidIdError(String message) {
		return INVALID_ID.matcher(message).matches();
	}

	private boolean isPlatformWebApplicationError(String message) {
		return message.contains("platform.web_application") && message.contains("HTTP 404 Not Found");
	}

	private boolean isMissingSubtypeError(String message) {
		return (message.contains("Missing required field") && message.contains("(\'subtype\')"))
				|| message.contains("Field \'subtype\' must be provided.");
	}

	/**
	 * Tells a missing target apart from a missing linked entity. For example, a PUT to
	 * .../defects/1005 with "The entity by id 1005 of type defect does not exist" gives true. A
	 * POST, or id 2001 in the message, gives false, and the message may then match
	 * isLinkedArtifactNotFound.
	 */
	private boolean isEntityIdFromErrorMessageSameAsIdInUriPath(RestResponse<?> response, String message) {
		String entityId = extractEntityIdFromErrorMessage(message);
		if (entityId == null) {
			return false;
		}
		return isUpdateArtifactRequestForEntityId(response, entityId);
	}

	private @Nullable
	String extractEntityIdFromErrorMessage(String message) {
		Matcher matcher = ENTITY_DOES_NOT_EXIST.matcher(message);
		return matcher.matches() && matcher.groupCount() > 0 ? matcher.group(1) : null;
	}

	private boolean isUpdateArtifactRequestForEntityId(RestResponse<?> response, String entityId) {
		String requestUriPath = response.getRequestURI().getPath();
		return response.getRequestMethod() == HttpMethod.PUT
				&& requestUriPath != null
				&& requestUriPath.endsWith("/" + entityId);
	}

	/**
	 * Reached only after the artifact-not-found and user-tag checks, so these generic reference
	 * failures are attributed to a linked entity.
	 */
	private boolean isLinkedArtifactNotFound(String message) {
		return isEntityNotExistError(message)
				|| isEntityDeletedError(message)
				|| isEntityInvalidPathError(message)
				|| isEntityReferenceMismatchError(message)
				|| isNonExistentEntityCanNotBeAssignedError(message) // fairly generic error
				|| isActionUponEntityFailed(message)
		;
	}

	private boolean isEntityNotExistError(String message) {
		return (message.contains(PLATFORM_GENERAL_ERROR) || message.contains(ENTITY_NOT_FOUND))
				&& ENTITY_DOES_NOT_EXIST.matcher(message).matches();
	}

	private boolean isEntityDeletedError(String message) {
		return message.contains(PLATFORM_GENERAL_ERROR) && ENTITY_WAS_DELETED.matcher(message).matches();
	}

	/**
	 * The two path texts are compared after lowercasing both sides with Locale.ROOT, which makes
	 * them case-insensitive, while "Cannot get path for entity id" stays case-sensitive.
	 */
	private boolean isEntityInvalidPathError(String message) {
		if (message.contains(PLATFORM_GENERAL_ERROR)) {
			return message.contains("Cannot get path for entity id")
					|| message.toLowerCase(Locale.ROOT).contains("Error: Path [] is invalid".toLowerCase(Locale.ROOT))
					|| (ENTITY_ACTION_FAILED.matcher(message).matches() && message.toLowerCase(Locale.ROOT)
							.contains("Failed to get path for entity".toLowerCase(Locale.ROOT)));
		}
		return false;
	}

	private boolean isEntityReferenceMismatchError(String message) {
		return message.contains("platform.reference_field_type_mismatch");
	}

	/**
	 * Requires user_tag plus either a non-existing reference or a 409 with entity_not_found; a 409
	 * naming user_tag without those is left to isUserTagAlreadyExistsException.
	 */
	private boolean isUserTagMissing(int responseCode, String message) {
		return (isNonExistentEntityCanNotBeAssignedError(message) || isNonExistentUserTagEntityException(responseCode,
				message))
				&& message.contains("user_tag");
	}

	private boolean isNonExistentEntityCanNotBeAssignedError(String message) {
		return message.contains(NON_EXISTING_REFERENCE);
	}

	private boolean isNonExistentUserTagEntityException(int responseCode, String message) {
		return responseCode == HttpURLConnection.HTTP_CONFLICT && message.contains(ENTITY_NOT_FOUND);
	}

	/**
	 * Searches the whole ASCII URI for "/attachments/", with a trailing slash, unlike
	 * isAttachmentNotFound, which searches the path for "/attachments".
	 */
	private boolean isAttachmentRetrievalFailure(RestResponse<?> response) {
		return response.getRequestURI().toASCIIString()
				.contains(MessageFormat.format("/{0}s/", "attachment"))
				&& response.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR;
	}

	private boolean isStaleArtifact(int responseCode, String message) {
		return responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
				&& message.contains("platform.version_conflict");
	}

	private String getAttachmentRetrievalFailureMessage(RestResponse<?> response) {
		return MessageFormat.format("Error accessing attachment at {0}; retrying",
				response.getRequestURI().toASCIIString());
	}

	private boolean isHistoryLogFailure(String message) {
		// Because && binds tighter than ||, either history_log and failed both appear, or "Failed
		// to read history" alone is enough.
		return message.contains("history_log") && message.contains("failed") || message.contains("Failed to read history");
	}

	private boolean isUserTagAlreadyExistsException(int responseCode, String message) {
		return responseCode == HttpURLConnection.HTTP_CONFLICT && message.contains("user_tag");
	}

	private boolean isUnhandledGeneralError(String message) {
		return message.contains(PLATFORM_GENERAL_ERROR);
	}

	/**
	 * Together with isEntityInvalidPathError, an "Action upon entity" message counts as a
	 * linked-artifact failure when it names test_suite_link_to or mentions failing to get a path.
	 */
	private boolean isActionUponEntityFailed(String message) {
		return message.contains(PLATFORM_GENERAL_ERROR) && message.contains("test_suite_link_to") &&
				ENTITY_ACTION_FAILED.matcher(message).matches();
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// The details are the error code, then the description; Lists.newArrayList keeps the list
		// mutable so the translated text can be appended.
		HpNgaError error = parseJsonErrorResponse(response, reader);
		if (error != null) {
			List<String> details = Lists.newArrayList(error.getErrorCode(), error.getDescription());
			addDetailsIfUserIsNotInContext(error, details);
			return details;
		} else {
			return ImmutableList.of();
		}
	}

	private void addDetailsIfUserIsNotInContext(HpNgaError error, List<String> details) {
		String descriptionTranslated = error.getDescriptionTranslated();
		if (descriptionTranslated != null && descriptionTranslated.contains("Failed to assign user to relevant context")) {
			details.add(descriptionTranslated);
		}
	}

	private @Nullable
	HpNgaError parseJsonErrorResponse(RestResponse<?> response, Reader reader) {
		// On a parse failure, a 500 throws ArtifactNotFoundException wrapping it, a body declared
		// as JSON rethrows it, and any other body returns null, which yields no details.
		try {
			return processResponse(HpNgaError.class, response, reader);
		} catch (ConnectorException e) {
			if (isInternalServerError(response)) {
				throw new ArtifactNotFoundException(e.getMessage(), e);
			}
			if (isJsonResponse(response)) {
				throw e;
			}
			return null;
		}
	}

	private boolean isJsonResponse(RestResponse<?> response) {
		// Exact comparison, so a Content-Type that carries parameters such as a charset is not
		// treated as JSON.
		return "application/json".equals(response.getHeader("Content-Type"));
	}

	@Override
	protected void handleCommonUnsuccessfulResponses(RestResponse<?> response, Reader reader) {
		// filter out generic Permission Denied Exceptions, as these will be handled later.
		try {
			// Any other exception from the superclass still propagates.
			super.handleCommonUnsuccessfulResponses(response, reader);
		} catch (PermissionDeniedException e) {
			// ignore
		}
	}

	protected void handleHtmlErrorResponse(RestResponse<?> response, String html) {
		// an HTML error response with status 500 is retried; other HTML responses are left to further processing
		if (isInternalServerError(response)) {
			throw new RetryOperationException(new ConnectorException(html));
		}
	}

	private boolean isInternalServerError(RestResponse<?> response) {
		return HttpURLConnection.HTTP_INTERNAL_ERROR == response.getResponseCode();
	}

}
