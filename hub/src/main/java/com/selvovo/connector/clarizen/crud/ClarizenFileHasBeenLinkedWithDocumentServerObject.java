/*
 * Wait condition for a suspender: each poll tries the file-link POST again until it succeeds or
 * fails for some reason other than a missing file.
 */
package com.selvovo.connector.clarizen.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.clarizen.model.ClarizenItem;

public class ClarizenFileHasBeenLinkedWithDocumentServerObject implements ClarizenSuspendCondition {

    private final ClarizenItem linkRequest;
    private final RestClient client;

    public ClarizenFileHasBeenLinkedWithDocumentServerObject(ClarizenItem linkRequest, RestClient client) {
        this.linkRequest = linkRequest;
        this.client = client;
    }

    @Override
    public boolean getAsBoolean() {
        try {
            // The poll is the real request: if it succeeds, the link has been made and nothing
            // more has to be sent.
            client.createPost("/files/upload").execute(Void.class, linkRequest);
            return true;
        } catch (Exception exception) {
            // A FileNotFound error asks the suspender to try again. Every other failure is
            // rethrown and stops the wait.
            if (isRetryable(exception)) {
                return false;
            }
            throw exception;
        }
    }

    /**
     * This is a plain substring match on the exception message. A message whose JSON has different
     * spacing around the colon will not match and is rethrown.
     */
    private boolean isRetryable(Exception exception) {
        return exception.getMessage() != null
                && exception.getMessage().contains("\"errorCode\": \"FileNotFound\"");
    }

    @Override
    public String failureMessage() {
        return String.format("Gave up waiting for file %s to be linked with document server object %s.",
                linkRequest.getAttributeAsString("fileName"), linkRequest.getAttributeAsString("documentId"));
    }
}
