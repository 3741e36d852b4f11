package com.selvovo.connector.salesforce.rest;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;

import java.io.Reader;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An implementation of {@link SalesforceResponseProcessor} that checks unsuccessful responses during a linked entity
 * operation to potentially return a more-specific exception related to the linked Entity. For example, for a failed
 * request to create a linked entity
 */
public class SalesforceResponseProcessorForLinkedObjects extends SalesforceResponseProcessor {

    private final Entity contextEntity;

    public SalesforceResponseProcessorForLinkedObjects(Entity context) {
        this.contextEntity = context;
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
        // The base exception message is built first; its text is then searched for a MALFORMED_ID
        // field.
        ConnectorException connectorException = super.createUnsuccessfulException(response, reader);

        Optional<Field<?>> fieldFromException = determineFieldFromException(connectorException);

        if (!fieldFromException.isPresent()) {
            return connectorException;
        }

        return transformExceptionBasedOnFieldType(connectorException, fieldFromException.get());
    }

    /**
     * Tries to parse a field identity from the error message of the provided connectorException and finds that
     * matching field in the context Entity
     *
     * @return the matching field, or empty if unable to identify it
     */
    private Optional<Field<?>> determineFieldFromException(ConnectorException connectorException) {
        // getFieldByIdentity runs only when an identity was parsed.
        return parseFieldIdentityFromErrorMessage(connectorException.getMessage())
                .map(identity -> contextEntity.getSchema().getFieldByIdentity(identity));
    }

    /**
     * Determines the field identity of a field that has a message indicating a bad ID.
     *
     * @return The identity of the field, or empty if unable to determine
     */
    private Optional<String> parseFieldIdentityFromErrorMessage(String errorMessage) {

        // Matches messages such as "Error processing response (HTTP 400): errorCode: MALFORMED_ID,
        // fields: [Owner], ...". Group 2 is the single bracketed field name. A list with commas or
        // spaces does not match.
        Pattern malformedPattern = Pattern.compile(
                "Error processing response \\(HTTP 400(: Bad Request)?\\): errorCode: MALFORMED_ID, fields: \\[(\\w*?)\\](,.*)?");
        Matcher malformedMatcher = malformedPattern.matcher(errorMessage);

        if (malformedMatcher.find()) {
            // The lazy \w* can match an empty name, which gives an empty string here, not an empty
            // Optional.
            return Optional.ofNullable(malformedMatcher.group(2));
        }

        return Optional.empty();
    }

    /**
     * @return a new exception that is related to the provided field, or the provided connectorException
     */
    private ConnectorException transformExceptionBasedOnFieldType(ConnectorException connectorException, Field<?> field) {
        // A person field maps to a person error; other field types keep the original exception.
        if (field.getType().equals(PersonHandle.class)) {
            return new PersonNotFoundException(getMalformedMessage("User"),
                    connectorException);
        } else if (field.getType().equals(ArtifactLink.class)) {
            // Reads the link the entity is trying to set, so the exception can name the target
            // that was rejected.
            ArtifactLink link = (ArtifactLink) contextEntity.getAttributeChecked(field);
            return new LinkedArtifactNotFoundException(link.getTarget(), getMalformedMessage(field.getIdentity()),
                    connectorException);
        }

        return connectorException;
    }

    private String getMalformedMessage(String objectType) {
        return "Malformed ID provided for " + objectType;
    }

}
