/*
 * Turns an unsuccessful Azure AD token reply into an AuthenticationFailedException that carries
 * the service's error code and description when the reply is JSON. Other replies are left to the
 * base ResponseProcessor.
 */
package com.selvovo.connector.microsoft.azure.activedirectory;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;

import java.io.Reader;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class AzureActiveDirectoryResponseProcessor extends ResponseProcessor {

	public AzureActiveDirectoryResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		if (isJsonResponse(response)) {
			AzureActiveDirectoryErrorResponse error = processResponse(AzureActiveDirectoryErrorResponse.class,
					response, reader);
			return new AuthenticationFailedException(getErrorMessage(error));
		}

		return super.createUnsuccessfulException(response, reader);
	}

	/**
	 * A null error gives a fixed fallback message, and a missing field inside a parsed error
	 * prints as "null" through MessageFormat.
	 */
	private String getErrorMessage(@Nullable AzureActiveDirectoryErrorResponse error) {
		if (error != null) {
			return MessageFormat.format("Azure AD authentication failed with the following error: {0}. Error description: {1}",
					error.getError(), error.getErrorDescription());
		}

		return "Azure AD Connect authentication failed. Could not parse the error response.";
	}

	private boolean isJsonResponse(RestResponse<?> response) {
		// The match is a case-sensitive substring test, so "application/json; charset=utf-8"
		// counts and a missing header does not.
		final String contentType = response.getHeader("Content-Type");
		return contentType != null && contentType.contains("json");
	}

}
