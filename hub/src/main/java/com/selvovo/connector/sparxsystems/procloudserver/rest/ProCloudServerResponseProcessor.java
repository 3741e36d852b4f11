/*
 * Turns failed Pro Cloud Server responses into specific connector exceptions. A response counts as
 * successful if it reports success, or if it is a 422 from a path containing "/am/login/". For a
 * failure, the body is read once into a string and the error message is taken from the XML error
 * wrapper. The status code and that message then choose the exception: artifact not found, linked
 * artifact not found, expired authentication, retry, or the base class default. The buffered
 * string is wrapped in fresh StringReaders wherever it is parsed again, because a Reader can be
 * read only once.
 */
package com.selvovo.connector.sparxsystems.procloudserver.rest;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerError;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerErrorWrapper;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProCloudServerResponseProcessor extends ResponseProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProCloudServerResponseProcessor.class);

	/**
	 * String.matches needs the whole lowercased message to match, so "element with identifier 'x'
	 * could not be found" matches, but the same text followed by a period does not.
	 */
	public static final String IDENTIFIER_NOT_FOUND_PATTERN = ".* with identifier '.*' could not be found";

	public ProCloudServerResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		return response.isSuccess() || isNotSecurityEnabled(response);
	}

	/*
	 * A 422 from the login endpoint is treated as success: the model has no
	 * security enabled.
	 */
	private boolean isNotSecurityEnabled(RestResponse<?> response) {
		return response.getRequestURI().getPath().contains("/am/login/") && response.getResponseCode() == 422;
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// The whole body is buffered so it can be parsed for the message here and handed to the
		// base class again later.
		String readResponse = readResponse(reader);
		// get(0) relies on extractDetailedUnsuccessfulMessages returning a one-element list in
		// each of its branches.
		String errorMessage = extractDetailedUnsuccessfulMessages(response, new StringReader(readResponse)).get(0);
		return createUnsuccessfulException(response, errorMessage, readResponse);
	}

	private ConnectorException createUnsuccessfulException(RestResponse<?> response, String errorMessage,
			String readResponse) {
		// The order of checks matters: the 400 not-found cases are tested before the 400
		// linked-artifact case, and the invalid-identifier 403 before the missing-identifier 403.
		if (isArtifactNotFoundException(response, errorMessage)) {
			return new ArtifactNotFoundException(errorMessage);
		} else if (isLinkedArtifactNotFoundException(response, errorMessage)) {
			// The base class's exception, built from a fresh reader over the same body, is kept as
			// the cause.
			return new LinkedArtifactNotFoundException(errorMessage,
					super.createUnsuccessfulException(response, new StringReader(readResponse)));
		} else if (isInvalidUserIdentifierException(response, errorMessage)) {
			return new AuthenticationStateExpiredException(errorMessage);
		} else if (isMissingUserIdentifierException(response, errorMessage)) {
			// The wrapped message joins the status code and the text, for example "403: Missing
			// User Security Identifier".
			return new RetryOperationException(new ConnectorException(response.getResponseCode() + ": " + errorMessage));
		} else {
			return super.createUnsuccessfulException(response, new StringReader(readResponse));
		}
	}

	/**
	 * Reads all remaining characters; an I/O failure is rethrown as a ConnectorException with the
	 * same message.
	 */
	private String readResponse(Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// Parses the body with a newly created XmlDeserializer into the error wrapper and returns
		// a single message.
		try {
			ProCloudServerError error = new XmlDeserializer()
					.deserialize(ProCloudServerErrorWrapper.class, reader).getError();
			if (error != null) {
				return Collections.singletonList(error.getMessage());
			} else {
				// The body parsed, but the wrapper held no error element, so a fixed message is
				// returned.
				return Collections.singletonList("Error deserializing Pro Cloud Server XML response");
			}
		} catch (ConnectorException e) {
			LOGGER.info("Failed to deserialize error response", e);
			return Collections.singletonList(response.getStatusPhrase());
		}
	}

	private boolean isArtifactNotFoundException(RestResponse<?> response, String errorMessage) {
		return is400ArtifactNotFound(response, errorMessage) || is404ArtifactNotFound(response, errorMessage);
	}

	/**
	 * Only 400 responses qualify. Some tests lowercase the message, while the two contains checks
	 * on the original text are case-sensitive. The final matches uses a literal pattern, so the
	 * whole lowercased message must equal that text exactly.
	 */
	private boolean is400ArtifactNotFound(RestResponse<?> response, String errorMessage) {
		return response.getResponseCode() == 400
				&& (errorMessage.toLowerCase(Locale.ROOT).contains("invalid resource identifier")
						|| errorMessage.toLowerCase(Locale.ROOT).matches(IDENTIFIER_NOT_FOUND_PATTERN)
						|| errorMessage.contains("XML does not contain information to identify the Resource to update")
						|| errorMessage.contains(
								"Unable to determine Resource/Resource Feature Identifier from request URL")
						|| errorMessage.toLowerCase(Locale.ROOT)
								.matches("deleting specified resource/resource feature is not supported"));
	}

	private boolean is404ArtifactNotFound(RestResponse<?> response, String errorMessage) {
		// this is when the identifier is not found.
		return response.getResponseCode() == 404
				&& errorMessage.toLowerCase(Locale.ROOT).matches(IDENTIFIER_NOT_FOUND_PATTERN);
	}

	/**
	 * For example, a 400 with "Resource Property X contains invalid value" qualifies; the test
	 * checks only the prefix and the suffix.
	 */
	private boolean isLinkedArtifactNotFoundException(RestResponse<?> response, String errorMessage) {
		return response.getResponseCode() == 400 && errorMessage.startsWith("Resource Property ")
				&& errorMessage.endsWith(" contains invalid value");
	}

	/**
	 * A 403 naming an invalid identifier becomes an expired-authentication exception.
	 */
	private boolean isInvalidUserIdentifierException(RestResponse<?> response, String errorMessage) {
		return response.getResponseCode() == 403 && errorMessage.contains("Invalid User Security Identifier");
	}

	/**
	 * A 403 naming either missing identifier is turned into a retry.
	 */
	private boolean isMissingUserIdentifierException(RestResponse<?> response, String errorMessage) {
		// either one is present.
		return response.getResponseCode() == 403 && (errorMessage.contains("Missing User Security Identifier")
				|| errorMessage.contains("Missing User Authentication Identifier"));
	}

}
