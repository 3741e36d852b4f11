/*
 * Maps failed Remedy REST responses to specific connector exceptions and pulls error text from
 * their bodies. createUnsuccessfulException tests cases in a fixed order: expired authentication,
 * then missing metadata permission. After that it works on the exception the base class builds,
 * checking permission denied, not found, query errors, over-limit values and other 400 replies,
 * which become retryable. extractDetailedUnsuccessfulMessages reads a JSON error array or the raw
 * body, and handleCommonUnsuccessfulResponses throws proxy authentication failures.
 */
package com.selvovo.connector.bmc.remedy.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.ProxyAuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestError;
import com.selvovo.connector.bmc.remedy.search.RemedySearchFields;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemedyRestResponseProcessor extends ResponseProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(RemedyRestResponseProcessor.class);

	public RemedyRestResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// Tested first, so an authentication error is reported as expired authentication state
		// whatever else the response holds.
		if (isAuthenticationError(response, reader)) {
			return new AuthenticationStateExpiredException();
		} else if (isMissingMetadataPermissions(response, reader)) {
			// Retrieval of AR System metadata requires additional permission
			return new PermissionDeniedException(
					"Additional permissions for the AR System Metadata form may be needed to obtain information about Remedy fields. Please see Connector docs for additional information.");
		} else {
			// The base exception is built only for the remaining cases; its message carries the
			// text that the checks below search for.
			ConnectorException ex = super.createUnsuccessfulException(response, reader);
			if (isPermissionDeniedError(response, reader)) {
				return new PermissionDeniedException(decorateMessageWithRequestUri(response, ex.getMessage()));
			} else if (isArtifactNotFound(response, ex)) {
				// A 404, or a 400 whose message names an invalid entry id, means the artifact does
				// not exist. This check comes before the generic 400 case, so such replies are not
				// retried.
				return new ArtifactNotFoundException(decorateMessageWithRequestUri(response, ex.getMessage()));
			} else if (isQualificationStringError(response, ex)) {
				// A qualification error becomes a validation error tied to the query string field.
				return handleQualificationStringError(response, ex);
			} else if (isFieldValueOverMaxLimitError(response, ex)) {
				return createValidationException(response, ex);
			} else if (isBadRequest(response)) {
				// Any other 400 is wrapped as RetryOperationException around the decorated
				// exception.
				return new RetryOperationException(decorateConnectorException(response, ex));
			} else {
				// Everything else, including a 500 without a recognised message, becomes a
				// ConnectorException with the request URI appended and the base exception as
				// cause.
				return decorateConnectorException(response, ex);
			}
		}
	}

	// REST endpoint requires permission covering the AR System Metadata form
	private boolean isMissingMetadataPermissions(RestResponse<?> response, Reader reader) {
		return isPermissionDeniedError(response, reader) && isRequestForSystemMetadataRetrieval(response);
	}

	@Override
	protected void handleCommonUnsuccessfulResponses(RestResponse<?> response, Reader reader) {
		// Only proxy authentication failures throw here; other responses leave this method without
		// an exception.
		if (isProxyAuthenticationError(response, reader)) {
			throw new ProxyAuthenticationFailedException();
		}
	}

	private boolean isRequestForSystemMetadataRetrieval(RestResponse<?> response) {
		return (response.getRequestURI().toASCIIString().contains("Metadata") && response.getRequestURI()
				.toASCIIString().contains("arschema"));
	}

	private boolean isArtifactNotFound(RestResponse<?> response, ConnectorException ex) {
		return response.getResponseCode() == 404 || 
		isBadRequestWithInvalidIdEntry(response, ex);
	}

	private boolean isBadRequestWithInvalidIdEntry(RestResponse<?> response, ConnectorException ex) {
		return isBadRequest(response) && ex.getMessage().contains("Invalid entry in the entry id list");
	}

	private boolean isQualificationStringError(RestResponse<?> response, ConnectorException ex) {
		return (isBadRequest(response) || response.getResponseCode() == 500)
				&& ex.getMessage().contains("Qualification line error");
	}

	private ConnectorException handleQualificationStringError(RestResponse<?> response, ConnectorException ex) {
		ValidationStatus status = ValidationStatus.builder().create();
		status.addError(decorateMessageWithRequestUri(response, ex.getMessage()), ex,
				new Field[] { RemedySearchFields.QUERY_STRING });
		return new ValidationException(status);
	}

	private boolean isFieldValueOverMaxLimitError(RestResponse<?> response, ConnectorException ex) {
		// && binds tighter than ||. So this is true for a 400 or 500 with the field-limit message,
		// or only for a 500 with the truncation message; a 400 with the truncation text does not
		// match.
		return (isBadRequest(response) || response.getResponseCode() == 500)
				&& ex.getMessage().contains("Value does not fall within the limits specified for the field")
				|| response.getResponseCode() == 500
						&& ex.getMessage().contains("String or binary data would be truncated");
	}
	
	private ValidationException createValidationException(RestResponse<?> response, ConnectorException ex) {
		ValidationStatus status = ValidationStatus.builder().create();
		// The empty Field array ties the error to no field, unlike the query-string case above.
		status.addError(decorateMessageWithRequestUri(response, ex.getMessage()), ex,
				new Field[] {});
		return new ValidationException(status);
	}

	private boolean isBadRequest(RestResponse<?> response) {
		return response.getResponseCode() == 400;
	}

	/**
	 * @param restResponse
	 * @param reader
	 * @return detailed error messages from the server, empty list if no details were found
	 */
	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> restResponse, Reader reader) {
		// Should contain error details
		if (isJsonResponse(restResponse)) {
			// A Content-Type such as application/json;charset=UTF-8 takes this path; a missing
			// header or any type without json reads the raw body instead.
			return extractJsonResponse(reader);
		} else {
			return getContent(reader);
		}
	}

	private List<String> getContent(Reader reader) {
		try {
			String content = CharStreams.toString(reader);
			return ImmutableList.of(content);
		} catch (IOException e) {
			// A read failure yields no detail messages instead of an exception.
			return Collections.emptyList();
		}
	}

	private boolean isJsonResponse(RestResponse<?> restResponse) {
		String contentType = restResponse.getHeader("Content-Type");
		return contentType != null && contentType.contains("json");
	}

	private List<String> extractJsonResponse(Reader reader) {
		List<String> messages = new ArrayList<>();
		try {
			// Expects the body to be a JSON array of error objects and keeps each error's message
			// in array order.
			RemedyRestError[] errors = getDeserializer().deserialize(RemedyRestError[].class, reader);
			for (RemedyRestError error : errors) {
				messages.add(error.getErrorMessage());
			}
		} catch (ConnectorException e) {
			// A body that does not deserialize is logged only at trace level, and the list is
			// returned without those details.
			LOGGER.trace("Unexpected exception processing error response", e);
		}
		return messages;

	}

	private ConnectorException decorateConnectorException(RestResponse<?> response, ConnectorException ex) {
		return new ConnectorException(decorateMessageWithRequestUri(response, ex.getMessage()), ex);
	}

	private String decorateMessageWithRequestUri(RestResponse<?> response, String message) {
		// Example: message Bad value with URI /arsys/v1/entry/SomeForm gives Bad value, a newline,
		// then Request URI: /arsys/v1/entry/SomeForm.
		return MessageFormat.format("{0}\nRequest URI: {1}", message, response.getRequestURI());
	}
}
