/*
 * Builds the exception for unsuccessful token responses. When the response's Content-Type header
 * contains "json", the body is parsed as an OpenID error object, and its error code and
 * description become the message of an AuthenticationFailedException. Other responses fall back to
 * the base processor's handling.
 */
package com.selvovo.connector.openid.authentication;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.openid.authentication.model.OpenIdAuthErrorResponse;

import java.io.Reader;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class OpenIdCustomResponseProcessor extends ResponseProcessor {

    public OpenIdCustomResponseProcessor(Deserializer deserializer) {
        super(deserializer);
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
        if (isJsonResponse(response)) {
            // The parsed error may be null, which getErrorMessage handles by returning a generic
            // message instead of the server's error text.
            OpenIdAuthErrorResponse error = processResponse(OpenIdAuthErrorResponse.class, response, reader);
            return new AuthenticationFailedException(getErrorMessage(error));
        }
        return super.createUnsuccessfulException(response, reader);
    }

    private String getErrorMessage(@Nullable OpenIdAuthErrorResponse error) {
        if (error != null) {
            return MessageFormat.format(
                    "OpenID Connect authentication failed with the following error: {0}. Error description: {1}",
                    error.getError(), error.getErrorDescription());
        }
        return "OpenID Connect authentication failed. Could not parse the error response.";
    }

    private boolean isJsonResponse(RestResponse<?> response) {
        String contentType = response.getHeader("Content-Type");
        // A substring test, so a value such as application/json with a charset parameter still
        // counts as JSON; a missing header counts as not JSON.
        return contentType != null && contentType.contains("json");
    }

}
