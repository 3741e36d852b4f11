/*
 * Turns unsuccessful Salesforce REST responses into connector exceptions. A 400 from a URL-encoded
 * "SELECT Id FROM User WHERE" query becomes PersonNotFoundException first. After that, a 404 is
 * mapped by URI path to a person, attachment or artifact not-found exception, and a 412 to
 * StaleArtifactException. Other codes go to the base class. extractDetailedUnsuccessfulMessages
 * reads the body as an array of SalesforceApiError and formats one message per error. An
 * INVALID_SESSION_ID code throws AuthenticationStateExpiredException instead of yielding a
 * message.
 */
package com.selvovo.connector.salesforce.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.salesforce.model.SalesforceApiError;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A response processor for salesforce rest api responses that asserts the response is successful, ie within the "200"
 * range, and transforms any error results into exceptions
 */
public class SalesforceResponseProcessor extends ResponseProcessor {

    /**
     * Protected and static so subclasses and both constructors can build a deserializer with the
     * same Gson settings as the request serializer.
     */
    protected static GsonDeserializer gsonResponseDeserializer() {
        return new GsonDeserializer(new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory()));
    }

    /**
     * Lets tests supply their own deserializer in place of the Gson one.
     */
    @VisibleForTesting
    SalesforceResponseProcessor(GsonDeserializer deserializer) {
        super(deserializer);
    }

    public SalesforceResponseProcessor() {
        super(gsonResponseDeserializer());
    }

    /**
     * Determines whether the provided uri and response code represent an authentication error.
     */
    protected boolean isAuthenticationError(RestResponse<?> response, Reader reader) {
        // The decision rests on the URI and status code alone; the body reader is not consulted.
        return response.getRequestURI().toASCIIString().contains(
                "/services/oauth2/token")
                && response.getResponseCode() == 400;
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
        String requestUri = response.getRequestURI().toASCIIString();
        int responseCode = response.getResponseCode();

        // Runs before the switch so that a failed user search yields PersonNotFoundException
        // rather than the generic message-based exception. The check only matches when the query
        // appears in its form-escaped shape.
        if (SalesforceQueryUrlUtils.responseIsQueryError(response)
                && SalesforceQueryUrlUtils.isQueryingUsers(requestUri)) {
            return new PersonNotFoundException();
        }

        switch (responseCode) {
        case 404:
            return createNotFoundException(requestUri);
        case 412:
            return new StaleArtifactException();
        default:
            // This will attempt to extract detailed messages of this exception
            return super.createUnsuccessfulException(response, reader);
        }
    }

    /**
     * Creates the proper ConnectorException representing that the uri points to a resource/entity that could not be
     * found
     */
    private ConnectorException createNotFoundException(String requestUri) {
        // The order matters. ".../sobjects/User/005x" gives a person exception and
        // ".../sobjects/Attachment/00Px" an attachment exception. Any other 404, including query
        // URLs, becomes ArtifactNotFoundException.
        if (isUserRequest(requestUri)) {
            return new PersonNotFoundException();
        } else if (isAttachmentRequest(requestUri)) {
            return new AttachmentNotFoundException();
        } else {
            return new ArtifactNotFoundException();
        }
    }

    private boolean isUserRequest(String requestUri) {
        // The pattern is "/sobjects/User/", so a URI ending in "/sobjects/User" with no trailing
        // segment does not count as a user request.
        return requestUri.contains(MessageFormat.format("/sobjects/{0}/", "User"));
    }

    private boolean isAttachmentRequest(String requestUri) {
        // ContentVersion URIs count as attachments too, matched with a literal path.
        return requestUri.contains(MessageFormat.format("/sobjects/{0}/", "Attachment"))
                || requestUri.contains("/sobjects/ContentVersion/");
    }

    @Override
    protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
        SalesforceApiError[] errors = processResponse(SalesforceApiError[].class, response, reader);
        if (errors != null) {
            // Null entries are dropped. peek runs the session check per element while collecting,
            // so an INVALID_SESSION_ID anywhere in the array throws instead of returning the list.
            return Arrays.asList(errors).stream()
                    .filter(Objects::nonNull)
                    .peek(error -> throwAnyExceptionBasedOnErrorMessage(error))
                    .map(error -> extractDetailedUnsuccessfulMessage(response.getRequestURI().toString(), error))
                    .collect(Collectors.toList());
        }
        // Returned when the body does not deserialize into an array.
        return ImmutableList.of();
    }

    private void throwAnyExceptionBasedOnErrorMessage(SalesforceApiError error) {
        // Case-insensitive, unlike the exact code comparisons used when building messages.
        if ("INVALID_SESSION_ID".equalsIgnoreCase(error.getErrorCode())) {
            throw new AuthenticationStateExpiredException();
        }
    }

    private String extractDetailedUnsuccessfulMessage(String uriString, SalesforceApiError error) {
        String message = error.getMessage();

        if ("REQUIRED_FIELD_MISSING".equals(error.getErrorCode())) {
            // Everything after the first "sobjects/" is appended. For ".../sobjects/Contact" the
            // message gains " for Contact"; with an id the suffix also carries "/" and the id.
            String sobjectGuess = getStringContentsAfterSubstring(uriString, "sobjects/");
            if (sobjectGuess != null) {
                message += " for " + sobjectGuess;
            }
        }

        // Adds a line break, then the URL-decoded query text with a hint about commas and quotes.
        if ("MALFORMED_QUERY".equals(error.getErrorCode())) {
            message += "\n" + SalesforceQueryUrlUtils.getDecodedQueryStringMessage(uriString);
        }

        // Produces "errorCode: X, fields: F, message: M".
        // SalesforceResponseProcessorForLinkedObjects parses this layout for MALFORMED_ID, so
        // changing it affects that subclass.
        return MessageFormat.format("errorCode: {0}, fields: {1}, message: {2}", error.getErrorCode(),
                error.getFields(), message);
    }

    @Nullable
    private String getStringContentsAfterSubstring(String uriString, String lastUrlPart) {
        // Uses the first occurrence. It returns null when the marker is absent, and the caller
        // then skips the suffix.
        if (uriString.contains(lastUrlPart)) {
            return uriString.substring(uriString.indexOf(lastUrlPart) + lastUrlPart.length());
        }
        return null;
    }

}
