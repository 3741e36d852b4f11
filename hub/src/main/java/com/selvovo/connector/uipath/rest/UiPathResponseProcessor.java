/*
 * Turns unsuccessful UiPath responses into specific connector exceptions. An expired token is
 * recognised from the 401 WWW-Authenticate header before the base class is asked. Otherwise the
 * base class builds a generic exception. Its message, taken from the JSON error payload when the
 * response is JSON, is matched against status codes, request paths and known error texts. The
 * match picks an authentication, linked-artifact, missing-custom-field or not-found exception, and
 * unmatched cases return the generic one.
 */
package com.selvovo.connector.uipath.rest;

import com.google.common.collect.ImmutableList;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.uipath.model.UiPathError;

import java.io.Reader;
import java.util.List;

public class UiPathResponseProcessor extends ResponseProcessor {

    public UiPathResponseProcessor(GsonBuilder builder) {
        super(new GsonDeserializer(builder));
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
        // Checked first and from the headers alone, so no error body has to be parsed for this
        // case.
        if (isTokenExpired(response)) {
            return new AuthenticationStateExpiredException();
        }

        ConnectorException exception = super.createUnsuccessfulException(response, reader);
        String message = exception.getMessage();

        // Order matters: several rules share status 400, so an OAuth error such as invalid_client
        // on any path becomes an authentication failure before the test case, execution or set
        // rules can claim it.
        if (isBadRequestForToken(response, message)) {
            return new AuthenticationFailedException(message);
        } else if (isInvalidTestCaseError(response, message)) {
            // These three linked-artifact cases are thrown from here rather than returned, with
            // the generic exception kept as the cause.
            throw new LinkedArtifactNotFoundException("Test case not found", exception);
        } else if (isInvalidTestExecutionError(response, message)) {
            throw new LinkedArtifactNotFoundException("Test execution not found", exception);
        } else if (isInvalidTestSetError(response)) {
            throw new LinkedArtifactNotFoundException("Test set not found", exception);
        } else if (isCustomFieldValueMissing(response, message)) {
            return new UiPathMissingCustomFieldException(message);
        } else if (isItemNotFound(response, message) || isIdNotValid(response, message)) {
            // A 404 itemNotFound error, or a 400 id-not-valid error, becomes attachment-not-found
            // when the URI contains /attachments and artifact-not-found otherwise.
            if (isAttachmentRequest(response)) {
                return new AttachmentNotFoundException(message);
            }
            return new ArtifactNotFoundException(message);
        }

        return exception;
    }

    private boolean isInvalidTestCaseError(RestResponse<?> response, String errorMessage) {
        // Any 400 on an assigntestcases path counts, whatever the message; elsewhere only a failed
        // testCaseId conversion does.
        return response.getResponseCode() == 400
                && (response.getRequestURI().getPath().contains("assigntestcases")
                        || errorConvertingTestCaseId(errorMessage));
    }

    private boolean errorConvertingTestCaseId(String errorMessage) {
        return errorMessage.contains("testCaseId: Error converting value");
    }

    private boolean isInvalidTestExecutionError(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 400 && errorConvertingTestExecutionId(errorMessage);
    }

    private boolean errorConvertingTestExecutionId(String errorMessage) {
        return errorMessage.contains("testExecutionId: Error converting value");
    }

    private boolean isInvalidTestSetError(RestResponse<?> response) {
        // Needs both testsets and startexecute in the path, so a 400 on other test set requests
        // falls through to the later rules.
        String path = response.getRequestURI().getPath();
        return response.getResponseCode() == 400 && path.contains("testsets") && path.contains("startexecute");
    }

    private boolean isBadRequestForToken(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 400
                && (errorMessage.contains("invalid_client") || errorMessage.contains("unsupported_grant_type"));
    }

    private boolean isTokenExpired(RestResponse<?> response) {
        // A 401 without this header, or with another reason in it, is not treated as an expiry.
        String authHeader = response.getHeader("WWW-Authenticate");
        return response.getResponseCode() == 401 && authHeader != null && authHeader.contains("token expired");
    }

    private boolean isCustomFieldValueMissing(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 404 && errorMessage.contains("Custom field value does not exist");
    }

    private boolean isItemNotFound(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 404 && errorMessage.contains("itemNotFound");
    }

    private boolean isIdNotValid(RestResponse<?> response, String errorMessage) {
        // Needs both texts, as in "id: The value 'abc' is not valid", plus a 400 status.
        return errorMessage.contains("id: The value") && isValueNotValid(response, errorMessage);
    }

    private boolean isValueNotValid(RestResponse<?> response, String errorMessage) {
        return response.getResponseCode() == 400 && errorMessage.contains("is not valid");
    }

    private boolean isAttachmentRequest(RestResponse<?> response) {
        // Checks the full ASCII URI, so the query string counts too.
        return response.getRequestURI().toASCIIString().contains("/attachments");
    }

    @Override
    protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
        // JSON error bodies are parsed into UiPathError, and a null result gives an empty list;
        // non-JSON bodies go to the base implementation.
        if (isJsonResponse(response)) {
            UiPathError error = processResponse(UiPathError.class, response, reader);
            return error == null ? ImmutableList.<String> of() : error.getMessages();
        }

        return super.extractDetailedUnsuccessfulMessages(response, reader);
    }

    private boolean isJsonResponse(RestResponse<?> response) {
        // Substring match, so application/json; charset=utf-8 also counts, and a missing header
        // means not JSON.
        String contentType = response.getHeader("Content-Type");
        return contentType != null && contentType.contains("json");
    }

}
