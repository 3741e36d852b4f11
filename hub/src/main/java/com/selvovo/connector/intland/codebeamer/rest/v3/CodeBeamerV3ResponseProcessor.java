package com.selvovo.connector.intland.codebeamer.rest.v3;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ExceptionResponse;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerGsonBuilder;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerResponseProcessor;

import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.LoggerFactory;

/**
 * A {@link CodeBeamerResponseProcessor} implementation, aware of specific CodeBeamer REST V3 error response payloads.
 */
public class CodeBeamerV3ResponseProcessor extends CodeBeamerResponseProcessor {

	public CodeBeamerV3ResponseProcessor() {
		// Error payloads are parsed with the V3 Gson configuration, so the exception response
		// model matches the V3 JSON shape.
		super(new GsonDeserializer(CodeBeamerGsonBuilder.V3), LoggerFactory.getLogger(CodeBeamerV3ResponseProcessor.class));
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The returned list is a singleton containing the resource URI and the message of the error payload. If the error
	 * payload cannot be parsed, the whole response is returned.
	 */
	@Override
	protected List<String> extractJsonResponse(Reader reader) {

		// The reader is consumed once here; the same string feeds both the parse attempt and the
		// fallback.
		String content = getReaderContent(reader);

		CodeBeamerV3ExceptionResponse error = getExceptionResponse(content);

		if (error != null) {
			// A null resource URI or message is concatenated as the text "null".
			return Collections.singletonList(error.getResourceUri() + ": " + error.getMessage());
		}
		return Collections.singletonList(content);
	}

	/**
	 * @return a {@link ConnectorException} which should give more detailed error representation than a failed request
	 *         (e.g., includes the error messages in the payload)
	 */
	@Override
	protected ConnectorException createUnsuccessfulExceptionWithFullResponse(RestResponse<?> response,
			String fullResponse) {
		// Checks run in order and the first match wins: the 403 locked and permission checks must
		// stay ahead of the generic 403 branch, and the 400 branch runs before any 403-specific
		// check.
		int responseCode = response.getResponseCode();
		// Matched by message alone, whatever the status code.
		if (isArtifactNotFoundResponse(fullResponse)) {
			return new ArtifactNotFoundException(getMessage(fullResponse));
		}
		if (isAttachmentNotFoundResponse(responseCode, fullResponse)) {
			return new AttachmentNotFoundException(getMessage(fullResponse));
		}
		if (isArtifactLinkNotFoundResponse(responseCode, fullResponse)) {
			return new LinkedArtifactNotFoundException(getMessage(fullResponse), null);
		}
		// Any 404 on a path containing "/users" counts as a missing person, whatever the body
		// says.
		if (isPersonNotFoundResponse(responseCode, response.getRequestURI())) {
			return new PersonNotFoundException(getMessage(fullResponse));
		}
		// A 500 on a permissions path is reported as permission denied rather than a generic
		// failure.
		if (isNoPermissionFieldResponse(responseCode, response)) {
			return new PermissionDeniedException(getMessage(fullResponse));
		}
		if (isHttpResponseBadRequest(responseCode)) {
			return createExceptionForBadRequest(response, fullResponse);
		}
		if (isArtifactLockedResponse(responseCode, fullResponse)) {
			return new ArtifactLockedException(getMessage(fullResponse));
		}
		if (isPermissionDeniedResponse(responseCode, fullResponse)) {
			return new PermissionDeniedException(getMessage(fullResponse));
		}
		if (isRequestForbidden(responseCode)) {
			// may contain a more useful error description, try to process the content
			ConnectorException detailedConnectorException = createDetailedException(fullResponse);
			// Falls back to the generic exception when the 403 body cannot be parsed.
			return detailedConnectorException == null ? createUnsuccessfulException(response, fullResponse)
					: detailedConnectorException;
		}
		return createUnsuccessfulException(response, fullResponse);
	}

	private boolean isArtifactNotFoundResponse(String fullResponse) {
		CodeBeamerV3ExceptionResponse exceptionResponse = getExceptionResponse(fullResponse);
		String message = exceptionResponse != null ? exceptionResponse.getMessage() : null;
		// An unparseable body or a payload without a message is never treated as not found.
		if(message != null) {
			return message.contains("Not accessible tracker item ids");
		}
		return false;
	}
	
	private boolean isAttachmentNotFoundResponse(int responseCode, String fullResponse) {
		return responseCode == 404 && getNormalizedResponse(fullResponse).contains("attachment of tracker item is not found");
	}
	
	private boolean isArtifactLinkNotFoundResponse(int responseCode, String fullResponse) {
		return responseCode == 404 && getNormalizedResponse(fullResponse).contains("reference tracker item is not found");
	}
	
	private boolean isPersonNotFoundResponse(int responseCode, URI resquestUri) {
		// A request URI with no path would make getPath() return null here.
		return responseCode == 404 && resquestUri.getPath().contains("/users");
	}
	
	private boolean isNoPermissionFieldResponse(int responseCode, RestResponse<?> response) {
		return responseCode == 500 && Strings.nullToEmpty(response.getRequestURI().getPath()).contains("permissions");
	}
	
	private boolean isArtifactLockedResponse(int responseCode, String fullResponse) {
		// Case-sensitive match on the raw body, unlike the lowercased 404 checks.
		return responseCode == 403 && fullResponse.contains("currently locked by");
	}
	
	private boolean isPermissionDeniedResponse(int responseCode, String fullResponse){
		return responseCode == 403 && fullResponse.contains("does not have permission");
	}
	
	private boolean isRequestForbidden(int responseCode) {
		return responseCode == 403;
	}


	/**
	 * {@inheritDoc}
	 * <ol>
	 * <li> If the response cannot be parsed, null is returned</li>
	 * <li> If the response contains specific error messages (e.g. server side validation errors), the message is used
	 * to create a validation exception</li>
	 * <li> Otherwise a {@link ConnectorException} containing the error message is returned</li>
	 * </ol>
	 */
	@Override
	@Nullable
	protected ConnectorException createDetailedException(String fullResponse) {
		CodeBeamerV3ExceptionResponse exceptionResponse = getExceptionResponse(fullResponse);
		if (exceptionResponse != null) {
			String message = exceptionResponse.getMessage();
			if (message != null && isSpecificError(message)) {
				return validationExceptionWithMessage(message);
			}
			// A parsed payload without a message still yields an exception, with an empty message.
			return new ConnectorException(message == null ? "" : message);
		}
		return null;
	}

	private String getMessage(String fullResponse) {
		CodeBeamerV3ExceptionResponse response = getExceptionResponse(fullResponse);
		// Always non-null: empty when the body cannot be parsed or has no message.
		return response != null ? Strings.nullToEmpty(response.getMessage()): "";
	}
	/**
	 * @return a {@link CodeBeamerV3ExceptionResponse} extracted from the json payload or null if it is unable to extract
	 */
	@Nullable
	private CodeBeamerV3ExceptionResponse getExceptionResponse(String fullResponse) {
		CodeBeamerV3ExceptionResponse exceptionResponse = null;
		try {
			// Parse failures are logged at debug and turned into null so callers can fall back;
			// this runs once per check, so one response may be parsed several times.
			exceptionResponse = getDeserializer().deserialize(CodeBeamerV3ExceptionResponse.class,
				new StringReader(fullResponse));
		} catch (ConnectorException e) {
			LOGGER.debug("Unable to parse error payload. Returning default exception.", e);
		}
		return exceptionResponse;
	}

	private boolean isSpecificError(String message) {
		return isMandatoryValueMissingError(message) || isInvalidArtifactLinkValue(message);
	}
	
	private boolean isMandatoryValueMissingError(String message) {
		// Both parts are needed, for example "Mandatory field X value is missing".
		return getNormalizedResponse(message).startsWith("mandatory") && getNormalizedResponse(message).contains("value is missing");
	}
	
	private boolean isInvalidArtifactLinkValue(String message) {
		return getNormalizedResponse(message).contains("is not a valid reference value");
	}

	private String getNormalizedResponse(String fullResponse){
		// Uses the default locale, so lowercasing can differ on locales with special casing rules.
		return fullResponse.toLowerCase(Locale.getDefault());
	}
}
