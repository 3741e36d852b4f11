/*
 * Turns failed Blueprint HTTP responses into specific connector exceptions. The body is read once
 * into a string and parsed as a JSON status list when it is an array or object; the first matching
 * message check then picks the exception type. Bodies that are not status lists are checked
 * instead for an expired token or a redirect. Anything unmatched goes to the parent with a fresh
 * reader over the saved text, and a 409 on a discard-changes call counts as success.
 */
package com.selvovo.connector.blueprint.rest;

import com.google.common.base.Joiner;
import com.google.common.io.CharStreams;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.blueprint.model.BlueprintDiscardChangesResponse;
import com.selvovo.connector.blueprint.model.BlueprintPropertyAddResult;
import com.selvovo.connector.blueprint.model.BlueprintStatusResponse;
import com.selvovo.connector.blueprint.model.BlueprintStatusResponse.BlueprintStatusListResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts responses to failures (and can extract useful exception data).
 */
public class BlueprintResponseProcessor extends ResponseProcessor {
    // Specific Blueprint error patterns
    private static final Pattern PATTERN_ERROR_DATA_READER = Pattern.compile("(.)*error(.)*data reader(.)*");
    /**
     * Each pattern is used with Matcher.matches(), so the whole message must fit it and '.' does
     * not cross line breaks. Example: "Item with ID 42 does not exist" matches the pattern on this
     * line, but the same text with a trailing period does not.
     */
    private static final Pattern PATTERN_WITH_ID_DOES_NOT_EXIST = Pattern.compile("(.)*with ID(.)*does not exist");
    private static final Pattern PATTERN_ARTIFACT_ALREADY_PUBLISHED = Pattern.compile("(.)*Artifact(.)*is already published in the project");
    private static final Pattern PATTERN_USER_ID_NOT_EXIST = Pattern.compile(".*User with ID.*does not exist");
    private static final Pattern PATTERN_ID_WAS_DELETED = Pattern.compile("(.)*with ID(.)*was deleted");
    private static final Pattern PATTERN_ATTACHMENT_NOT_FOUND = Pattern.compile(".*Attachment cannot be located for Id.*");

    /**
     * The Gson deserializer passed to the parent is built from a default GsonBuilder with no
     * custom settings.
     */
    public BlueprintResponseProcessor() {
        super(new GsonDeserializer(new GsonBuilder()));
    }

    @Override
    protected boolean isSuccessful(RestResponse<?> response) {
        // A 409 Conflict counts as success only when the caller expects a
        // BlueprintDiscardChangesResponse, so a conflicting discard yields a payload instead of an
        // exception. Every other 409, and every other code, goes to the parent check.
        if (response.getResponseCode() == 409) {
            if (BlueprintDiscardChangesResponse.class.isAssignableFrom(response.getExpectedPayloadType())) {
                return true;
            }
        }
        return super.isSuccessful(response);
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
        // A reader can be consumed only once, so the body is saved as a string here. It is reused
        // for status parsing and, wrapped in a new StringReader, for the parent fallback at the
        // end.
        String fullResponse = readFullResponse(response, reader);

        Optional<BlueprintStatusListResponse> statusList = deserializePayload(response, fullResponse);
        // Checks run in a fixed order and the first hit wins; a status list that matches none of
        // them falls through to the parent. Example: a single status with code "411" and a message
        // matching no earlier check becomes StaleArtifactException.
        if (statusList.isPresent()) {
            BlueprintStatusListResponse statusResponse = statusList.get();
            if (containsArtifactNotFound(statusResponse)) {
                return new ArtifactNotFoundException(constructErrorMessage(statusResponse));
            } else if (containsAttachmentNotFound(statusResponse)) {
                return new AttachmentNotFoundException(constructErrorMessage(statusResponse));
            } else if (containsUserNotFound(statusResponse)) {
                return new PersonNotFoundException(constructErrorMessage(statusResponse));
            } else if (containsLinkedArtifactNotFound(statusResponse)) {
                return new LinkedArtifactNotFoundException(constructErrorMessage(statusResponse), null);
            } else if (containsStaleArtifact(statusResponse)) {
                return new StaleArtifactException(constructErrorMessage(statusResponse));
            } else if (containsConcurrencyError(statusResponse) || containsPublishedError(statusResponse)) {
                return new ArtifactLockedException(constructErrorMessage(statusResponse));
            }
        } else if (isAuthenticationError(response, reader)) {
            // if the token is expired, we need to be able to get a new one. Throw an exception that can be caught and appropriately handled.
            String authHeader = response.getHeader("WWW-Authenticate");
            // a failed login call means the credentials themselves are invalid, not that the token expired
            if (!response.getRequestURI().toASCIIString().contains("login") && authHeader != null
                    && Objects.equals(authHeader, "BlueprintToken realm=Please provide valid token")) {
                // Reached only for a URI without "login" whose header has exactly this value; any
                // other case falls through to the parent exception.
                return new AuthenticationStateExpiredException();
            }
        } else if (isRedirectionResponse(response)) {
            // 301 and 302 are reported as a hint to switch the repository URL to HTTPS. This
            // branch runs only when the body is not a status list and the parent reports no
            // authentication error.
            return new ConnectorTransportException(
                    "This repository is using an SSL connection. Please re-validate using HTTPS.");
        }

        return super.createUnsuccessfulException(response, new StringReader(fullResponse));
    }

    private boolean isRedirectionResponse(RestResponse<?> response) {
        return response.getResponseCode() == 302
                || response.getResponseCode() == 301;
    }

    @Override
    protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> input, Reader reader) {
        Optional<BlueprintStatusListResponse> response = deserializePayload(input, reader);
        if (response.isPresent()) {
            return getDetailedErrorMessages(response.get());
        }
        return Collections.emptyList();
    }

    private Optional<BlueprintStatusListResponse> deserializePayload(RestResponse<?> response, Reader reader) {
        return deserializePayload(response, readFullResponse(response, reader));
    }

    private Optional<BlueprintStatusListResponse> deserializePayload(RestResponse<?> response, String input) {
        final String responseString = input.trim();
        // An array is read as a status list, whatever payload type the call expects.
        if (responseString.startsWith("[")) {
            try {
                return Optional.of(getDeserializer().deserialize(
                        BlueprintStatusListResponse.class, new StringReader(responseString)));
            } catch (ConnectorException e) {
                // Only the deserializer's parse failure is swallowed, which leaves the method to
                // return empty; any other ConnectorException reaches the caller.
                if (!e.getMessage().contains("Error while parsing response data")) {
                    throw e;
                }
            }
        }
        // A single JSON object is wrapped in a one-element list so the checks below handle both
        // shapes alike. Text starting with neither bracket, such as an HTML page, returns empty.
        if (responseString.startsWith("{")) {
            try {
                BlueprintStatusResponse payload = getDeserializer().deserialize(
                        BlueprintStatusResponse.class, new StringReader(responseString));
                return Optional.of(new BlueprintStatusListResponse(Collections.singletonList(payload)));
            } catch (ConnectorException e) {
                if (!e.getMessage().contains("Error while parsing response data")) {
                    throw e;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * One status is enough: code "404" with "Artifact not found" (capital A), the lowercase phrase
     * "artifact is not found" with any code, or a whole message matching the was-deleted pattern.
     * Statuses with a null message are skipped.
     */
    private boolean containsArtifactNotFound(BlueprintStatusListResponse response) {
        for (BlueprintStatusResponse status : response) {
            String statusMessage = status.getMessage();
            if (statusMessage != null) {
                Matcher matcher = PATTERN_ID_WAS_DELETED.matcher(statusMessage);
                if (("404".equals(status.getResultCode()) && statusMessage.contains("Artifact not found"))
                        || statusMessage.contains("artifact is not found") || matcher.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches code "404" with "Attachment cannot be located", the phrase "artifact is not found",
     * or a whole message matching the attachment pattern. Null messages are skipped.
     */
    private boolean containsAttachmentNotFound(BlueprintStatusListResponse response) {
        for (BlueprintStatusResponse status : response) {
            String statusMessage = status.getMessage();
            if (statusMessage != null) {
                Matcher matcher = PATTERN_ATTACHMENT_NOT_FOUND.matcher(statusMessage);
                if (("404".equals(status.getResultCode()) && statusMessage.contains("Attachment cannot be located"))
                        || statusMessage.contains("artifact is not found") || matcher.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The message must start with anything and end with "User with ID ... does not exist", or
     * contain "The requested user is not found" anywhere.
     */
    private boolean containsUserNotFound(BlueprintStatusListResponse response) {
        for (BlueprintStatusResponse status : response) {
            String statusMessage = status.getMessage();
            if (statusMessage != null) {
                Matcher matcher = PATTERN_USER_ID_NOT_EXIST.matcher(statusMessage);
                if (matcher.matches() || statusMessage.contains("The requested user is not found")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean containsPublishedError(BlueprintStatusListResponse response) {
        for (BlueprintStatusResponse status : response) {
            String statusMessage = status.getMessage();
            if (statusMessage != null) {
                Matcher matcher = PATTERN_ARTIFACT_ALREADY_PUBLISHED.matcher(statusMessage);
                if (matcher.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Codes "424", "425" and "429" count on their own whenever the message is non-null, while
     * "404" counts only with "Parent artifact not found". "User with ID 5 does not exist" also
     * fits the with-ID pattern here, but containsUserNotFound runs first and claims it.
     */
    private boolean containsLinkedArtifactNotFound(BlueprintStatusListResponse response) {
        for (BlueprintStatusResponse status : response) {
            String statusMessage = status.getMessage();
            if (statusMessage != null) {
                Matcher matcher = PATTERN_WITH_ID_DOES_NOT_EXIST.matcher(statusMessage);
                if ("429".equals(status.getResultCode()) || "424".equals(status.getResultCode())
                        || ("404".equals(status.getResultCode()) && statusMessage.contains("Parent artifact not found"))
                        || "425".equals(status.getResultCode()) || matcher.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the result code is checked, so a "411" status counts even when its message is null.
     */
    private boolean containsStaleArtifact(BlueprintStatusListResponse response) {
        for (BlueprintStatusResponse status : response) {
            if ("411".equals(status.getResultCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for database-level failure text (deadlock, rollback, one foreign-key conflict,
     * data-reader errors) and retry hints. A message containing "Please try again" anywhere
     * counts.
     */
    private boolean containsConcurrencyError(BlueprintStatusListResponse response) {
        for (BlueprintStatusResponse status : response) {
            String statusMessage = status.getMessage();
            if (statusMessage != null) {
                Matcher matcherErrorDataReader = PATTERN_ERROR_DATA_READER.matcher(statusMessage);
                if (statusMessage.contains("deadlock victim") ||
                        statusMessage.contains("failed on Rollback") ||
                        statusMessage
                                .contains("The INSERT statement conflicted with the FOREIGN KEY constraint \"FK_ItemItemVersion\"")
                        || matcherErrorDataReader.matches() || statusMessage.contains("Please try again")
                        || statusMessage.contains("The statement has been terminated")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: one status with code "404", message "Artifact not found" and no property results
     * gives "Artifact not found (result code: 404)". Multiple lines are joined with "; ".
     */
    private String constructErrorMessage(BlueprintStatusListResponse response) {
        List<String> messages = getDetailedErrorMessages(response);
        return Joiner.on("; ").join(messages);
    }

    private List<String> getDetailedErrorMessages(BlueprintStatusListResponse response) {
        // A list holding statuses with codes "200" and "404" yields only the 404 entry's lines.
        List<String> messages = new ArrayList<String>();
        for (BlueprintStatusResponse singleResponse : response) {
            String code = singleResponse.getResultCode();
            if (code == null || !code.startsWith("2")) {
                // A missing code or one that does not start with 2 means the result was an error
                messages.addAll(getDetailedErrorMessages(singleResponse));
            }
        }
        return messages;
    }

    private List<String> getDetailedErrorMessages(BlueprintStatusResponse response) {
        List<String> messages = new ArrayList<String>();
        // Each status gives one line with its message and code, followed by one line per property
        // result. MessageFormat prints null fields as "null", and the doubled quotes emit literal
        // single quotes around the property id.
        messages.add(MessageFormat.format("{0} (result code: {1})", response.getMessage(),
                response.getResultCode()));
        for (BlueprintPropertyAddResult propertyResult : response.getPropertyResults()) {
            messages.add(MessageFormat.format(
                    "Error setting property with id ''{0}'': {1} (error code: {2})",
                    propertyResult.getPropertyId(), propertyResult.getMessage(),
                    propertyResult.getErrorCode()));
        }
        return messages;
    }

    private String readFullResponse(RestResponse<?> response, Reader reader) {
        // An IOException while draining the reader is rethrown as ConnectorException carrying the
        // HTTP code and status phrase.
        try {
            return CharStreams.toString(reader);
        } catch (IOException e) {
            throw new ConnectorException(MessageFormat.format(
                    "Unable to read full response (HTTP {0}: {1}", response.getResponseCode(),
                    response.getStatusPhrase()), e);
        }
    }
}
