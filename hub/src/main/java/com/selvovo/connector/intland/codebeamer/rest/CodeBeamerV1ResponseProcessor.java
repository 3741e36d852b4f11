/*
 * Turns CodeBeamer V1 REST error responses into connector exceptions.
 * createUnsuccessfulExceptionWithFullResponse chooses by status code. A 404 becomes an attachment
 * or artifact not-found exception. A 400, or a 403 whose body mentions a guard condition, is
 * parsed as a CodeBeamerExceptionResponse, and recognized messages become ValidationException.
 * Everything else falls back to the shared handling. Bodies are read with the V1 Gson settings, so
 * references in them may be plain URIs or objects.
 */
package com.selvovo.connector.intland.codebeamer.rest;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerExceptionResponse;

import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.LoggerFactory;

public class CodeBeamerV1ResponseProcessor extends CodeBeamerResponseProcessor {

	public CodeBeamerV1ResponseProcessor() {
		this(new GsonDeserializer(CodeBeamerGsonBuilder.V1));
	}

	/**
	 * Accepts any Deserializer; the public constructor fixes it to the V1 Gson settings.
	 */
	CodeBeamerV1ResponseProcessor(Deserializer deserializer) {
		super(deserializer, LoggerFactory.getLogger(CodeBeamerV1ResponseProcessor.class));
	}

	/**
	 * Extract detailed error message from json response. The response must not be <code>null</code>.
	 */
	@Override
	protected List<String> extractJsonResponse(Reader reader) {
		// The body is buffered first so it can still be returned whole if deserialization fails.
		final String content = getReaderContent(reader);

		try {
			final CodeBeamerExceptionResponse error = getDeserializer().deserialize(
					CodeBeamerExceptionResponse.class, new StringReader(content));
			// Yields "exception: message"; null parts appear as the text "null".
			return Collections.singletonList(error.getException() + ": " + error.getMessage());
		} catch (ConnectorException e) {
			LOGGER.trace("Unexpected exception processing error response", e);
			// The body does not contain a recognized error message type, so return the full content
			return Collections.singletonList(content);
		}
	}

	@Override
	protected ConnectorException createUnsuccessfulExceptionWithFullResponse(RestResponse<?> response,
			String fullResponse) {
		final int responseCode = response.getResponseCode();

		// Order matters: a 404 never has its body inspected, and a 403 is considered only after
		// the 400 check.
		if (isHttpResponseNotFound(responseCode)) {
			if (isAttachmentRequest(response)) {
				return new AttachmentNotFoundException();
			}
			return new ArtifactNotFoundException();
		} else if (isHttpResponseBadRequest(responseCode)) {
			return createExceptionForBadRequest(response, fullResponse);
		} else if (isUnmetStateTransitionGuard(responseCode, fullResponse)) {
			return createExceptionForUnmetStateTransitionGuard(fullResponse);
		}
		return createUnsuccessfulException(response, fullResponse);
	}

	private boolean isHttpResponseNotFound(int httpResponseCode) {
		return httpResponseCode == 404;
	}

	private boolean isAttachmentRequest(RestResponse<?> response) {
		// Any request path containing "attachment", such as /item/5/attachments/7, yields
		// AttachmentNotFoundException.
		return response.getRequestURI().getPath().contains("attachment");
	}

	private boolean isUnmetStateTransitionGuard(final int responseCode, final String fullResponse) {
		// The raw body text is searched, so a 403 without "guard condition" falls through to the
		// generic handling.
		return responseCode == 403 && isUnmetStateTransitionGuardMessage(fullResponse);
	}

	private ConnectorException createExceptionForUnmetStateTransitionGuard(final String fullResponse) {
		ConnectorException exception = createDetailedException(fullResponse);
		// The generic message is used when the body can't be parsed or its message isn't a
		// recognized kind.
		return exception != null ? exception : new ConnectorException("State transition guard not met");
	}

	/**
	 * Create exception which contains detailed error messages in case of certain errors.
	 */
	@Override
	@Nullable
	protected ConnectorException createDetailedException(final String fullResponse) {
		CodeBeamerExceptionResponse exceptionResponse = null;
		try {
			exceptionResponse = getDeserializer().deserialize(
					CodeBeamerExceptionResponse.class, new StringReader(fullResponse));
		} catch (final ConnectorException e) {
			// A parse failure is logged and handled like an unrecognized payload, so the method
			// returns null.
			LOGGER.debug("Unable to parse error payload. Returning default exception.", e);
		}

		if (exceptionResponse != null) {
			final String exception = exceptionResponse.getException();
			final String message = exceptionResponse.getMessage();

			// A null message yields null even when the exception name matches.
			if (message != null && isSpecificError(exception, message)) {
				return validationExceptionWithMessage(message);
			}
		}
		return null;
	}

	private boolean isSpecificError(final @Nullable String exception, final String message) {
		return isMandatoryValueMissingError(exception, message) || isInvalidStateTransitionError(message)
				|| isUnmetStateTransitionGuardMessage(message);
	}

	private boolean isMandatoryValueMissingError(final @Nullable String exception, final String message) {
		// Example: exception "IllegalArgumentException" with message "Mandatory field Priority
		// value is missing" matches; lowercasing uses the default locale.
		return Objects.equals(exception, IllegalArgumentException.class.getSimpleName())
				&& message.toLowerCase(Locale.getDefault()).startsWith("mandatory")
				&& message.toLowerCase(Locale.getDefault()).contains("value is missing");
	}

	private boolean isInvalidStateTransitionError(final String message) {
		// Matches messages such as "status (Closed) not in (Open, New)".
		return message.contains(") not in (");
	}

	private boolean isUnmetStateTransitionGuardMessage(final String message) {
		return message.contains("guard condition");
	}
}
