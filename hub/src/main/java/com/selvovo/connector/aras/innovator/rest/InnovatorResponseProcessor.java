/*
 * Turns Innovator REST error responses into specific connector exceptions and reads successful
 * JSON bodies with Gson. createUnsuccessfulException first takes the error message from a JSON
 * body. It then tests the HTTP status and fixed substrings of that message in a set order,
 * returning the first exception that fits and falling back to the base class. Any other content
 * type gives an empty message, which none of the substring tests can match.
 */
package com.selvovo.connector.aras.innovator.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.aras.innovator.model.InnovatorError;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

public class InnovatorResponseProcessor extends ResponseProcessor {

    public InnovatorResponseProcessor() {
        super(new GsonDeserializer(
            new GsonBuilder().registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory())));
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
        // This consumes the reader, so the fallback at the end passes a fresh StringReader over
        // the extracted message instead of the original stream.
        String errorMessage = getErrorMessage(response, reader);

        if (isAuthenticationFailure(response, errorMessage)) {
            return new AuthenticationFailedException();
        }
        if (isAuthenticationExpired(response, errorMessage)) {
            return new AuthenticationStateExpiredException(errorMessage);
        }
        if (isPermissionDeniedError(response, errorMessage)) {
            return new PermissionDeniedException();
        }
        // Must stay before the general 404 check below, which would otherwise report a missing
        // user as a missing artifact.
        if (isUserNotFoundError(response, errorMessage)) {
            return new PersonNotFoundException(errorMessage);
        }
        // Any other 404 is treated as a missing artifact whatever the message, so this also
        // applies to non-JSON error bodies.
        if (response.getResponseCode() == 404) {
            return new ArtifactNotFoundException(errorMessage);
        }
        if (isItemLocked(errorMessage)) {
            return new ArtifactLockedException(errorMessage);
        }
        if (isItemUnlocked(errorMessage)) {
            return new InnovatorArtifactUnlockedException(errorMessage);
        }
        // A 500 whose message mentions deadlock is wrapped in RetryOperationException so the
        // operation can be tried again.
        if (isDeadlock(response, errorMessage)) {
            return new RetryOperationException(new ConnectorException(errorMessage));
        }
        // An invalid id (500) or a bad query format (400) is reported as a validation error that
        // carries the server message.
        if (isValidationException(response, errorMessage)) {
            return ValidationStatus.builder().add(errorMessage).toException();
        }

        // No rule matched; the base class builds its default exception from the message, which is
        // empty for non-JSON bodies.
        return super.createUnsuccessfulException(response, new StringReader(errorMessage));
    }

    /**
     * Only deserialize the error message if the response is JSON.
     *
     * @return deserialized error message or an empty string if the response is not JSON.
     */
    private String getErrorMessage(RestResponse<?> response, Reader reader) {
        return isJsonResponse(response) ? deserializeErrorMessage(reader) : "";
    }

    /**
     * A missing Content-Type header counts as non-JSON; any value containing json, such as
     * application/json; charset=utf-8, counts as JSON.
     */
    private boolean isJsonResponse(RestResponse<?> response) {
        String contentType = response.getHeader("Content-Type");
        return contentType != null && contentType.contains("json");
    }

    /**
     * Parses the body as an InnovatorError with the same deserializer used for successful
     * responses and keeps only its message.
     */
    private String deserializeErrorMessage(Reader reader) {
        InnovatorError error = getDeserializer().deserialize(InnovatorError.class, reader);
        return error.getMessage();
    }

    /**
     * These tests are case-sensitive substring searches on the message, each paired with an exact
     * status code where one is given.
     */
    private boolean isAuthenticationFailure(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 400 && errorMessage.contains("Authentication failed");
    }

    private boolean isAuthenticationExpired(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 400 && errorMessage.contains("You are disconnected");
    }

    private boolean isPermissionDeniedError(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 500 && errorMessage.contains("insufficient permissions");
    }

    private boolean isUserNotFoundError(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 404 && errorMessage.contains("No items of type User");
    }

    private boolean isItemLocked(String errorMessage) {
        return errorMessage.contains("Aras.Server.Core.ItemIsNotLockedException");
    }

    private boolean isItemUnlocked(String errorMessage) {
        return errorMessage.contains("Aras.Server.Core.ItemIsAlreadyLockedException");
    }

    private boolean isValidationException(RestResponse<?> response, String errorMessage) {
        return isInvalidId(response, errorMessage) || isInvalidQueryError(response, errorMessage);
    }

    private boolean isInvalidId(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 500 && errorMessage.contains("is not a valid id");
    }

    private boolean isInvalidQueryError(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 400 && errorMessage.contains("Bad $format syntax near");
    }

    private boolean isDeadlock(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 500 && errorMessage.contains("deadlock");
    }

    @Override
    protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
        // Returns the whole remaining body as one unparsed detail entry, whatever its content
        // type.
        return ImmutableList.of(readResponse(reader));
    }

    private String readResponse(Reader reader) {
        try {
            return CharStreams.toString(reader);
        } catch (IOException e) {
            // A read failure surfaces as ConnectorException, with the IOException kept as its
            // cause.
            throw new ConnectorException(e.getMessage(), e);
        }
    }
}
