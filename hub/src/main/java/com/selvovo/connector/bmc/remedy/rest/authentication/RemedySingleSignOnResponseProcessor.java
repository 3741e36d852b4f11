/*
 * Turns unsuccessful replies from the SSO token endpoint into exceptions by reading JSON error
 * bodies into an error model, and falls back to the base handling for other content.
 */
package com.selvovo.connector.bmc.remedy.rest.authentication;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestSingleSignOnErrorResponse;

import java.io.Reader;

import org.eclipse.jdt.annotation.Nullable;

public class RemedySingleSignOnResponseProcessor extends ResponseProcessor {

	public RemedySingleSignOnResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		if (isJsonResponse(response)) {
			// If deserialization yields null, getErrorMessage falls back to a fixed message.
			RemedyRestSingleSignOnErrorResponse error = processResponse(RemedyRestSingleSignOnErrorResponse.class,
					response, reader);
			return new AuthenticationFailedException(getErrorMessage(error));
		} else {
			return super.createUnsuccessfulException(response, reader);
		}
	}

	private String getErrorMessage(@Nullable RemedyRestSingleSignOnErrorResponse error) {
		if (error != null) {
			return error.getErrorMessage();
		} else {
			return "Remedy Single Sign-On authentication failed.";
		}
	}

	private boolean isJsonResponse(RestResponse<?> response) {
		String contentType = response.getHeader("Content-Type");
		// This is a case-sensitive substring test, e.g. "application/json; charset=UTF-8" matches
		// but "APPLICATION/JSON" does not, and a missing header counts as not JSON.
		return (contentType != null) && contentType.contains("json");
	}
}
