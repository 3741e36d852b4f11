/*
 * Converts failed PPM Pro SOAP responses into specific connector exceptions. It matches substrings
 * of the message on the base exception that the superclass builds. The checks run in a fixed
 * order, and the first match is thrown rather than returned. Only when no pattern matches is the
 * base exception returned for the caller to handle. Because of this order, a message that fits
 * several patterns becomes the earliest exception type in the chain.
 */
package com.selvovo.connector.planview.ppmpro.soap;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.planview.ppmpro.PpmProAssociationDoesNotExistException;
import com.selvovo.connector.planview.ppmpro.PpmProDuplicateKeyException;
import com.selvovo.connector.planview.ppmpro.PpmProInvalidFieldsRequestException;

public class PpmProResponseProcessor extends SoapResponseProcessor {

    @Override
    public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
        // The superclass builds the generic exception first; its message is the only input to the
        // classification below.
        ConnectorException unsuccessfulException = super.createUnsuccessfulException(response);
        String unsuccessfulMessage = unsuccessfulException.getMessage();

        // An invalid-session error from the service is reported as an authentication failure, with
        // the original exception kept as the cause.
        if (unsuccessfulMessage.contains("Please log in and create a Customer Session first. (InvalidSession:401")) {
            throw new AuthenticationFailedException(unsuccessfulMessage, unsuccessfulException);
        } else if (isInvalidFieldsRequest(unsuccessfulMessage)) {
            throw new PpmProInvalidFieldsRequestException(unsuccessfulMessage);
        } else if(isArtifactNotFoundException(unsuccessfulMessage)){
            throw new ArtifactNotFoundException(unsuccessfulMessage, unsuccessfulException);
        } else if(isLinkedArtifactNotFoundException(unsuccessfulMessage)){
            throw new LinkedArtifactNotFoundException(unsuccessfulMessage, unsuccessfulException);
        } else if (unsuccessfulMessage.contains("ERROR: duplicate key value violates unique constraint")){
            throw new PpmProDuplicateKeyException(unsuccessfulMessage);
        } else if (unsuccessfulMessage.contains("No association exists")){
            throw new PpmProAssociationDoesNotExistException(unsuccessfulMessage);
        } else if (isRetryable(unsuccessfulMessage)) {
            throw new RetryOperationException(new ConnectorException(unsuccessfulMessage));
        } else if (isPersonNotFoundException(unsuccessfulMessage)) {
            throw new PersonNotFoundException(unsuccessfulMessage);
        }
        return unsuccessfulException;
    }

    private boolean isInvalidFieldsRequest(String unsuccessfulMessage) {
        return unsuccessfulMessage.contains("Unable to find a matching entity: Invalid fieldsRequest");
    }

    /**
     * For example, "Unable to find a matching entity: Project 42" matches here, while the same
     * text ending in ": User" does not.
     */
    private boolean isArtifactNotFoundException(String unsuccessfulMessage) {
        return unsuccessfulMessage.contains("Unable to find a matching entity: Task")
                || unsuccessfulMessage.contains("Unable to find a matching entity: Project")
                || isDoesNotExistError(unsuccessfulMessage);
    }

    /**
     * Both substrings only need to appear somewhere in the message, in any order. The match is
     * case-sensitive, so a message with only lowercase "entity" does not qualify.
     */
    private boolean isDoesNotExistError(String unsuccessfulMessage) {
        return unsuccessfulMessage.contains("Entity") && unsuccessfulMessage.contains("does not exist.");
    }

    private boolean isLinkedArtifactNotFoundException(String unsuccessfulMessage) {
        // This matches an invalid value given for targetEntityId, which is reported as a missing
        // linked artifact.
        return unsuccessfulMessage.contains("Invalid value") && unsuccessfulMessage.contains("for element targetEntityId");
    }

    private boolean isRetryable(String unsuccessfulMessage) {
        return unsuccessfulMessage.contains("Failed initialize");
    }

    private boolean isPersonNotFoundException(String unsuccessfulMessage) {
        return unsuccessfulMessage.contains("Unable to find a matching entity: User")
                || unsuccessfulMessage.contains("Unable to find a matching entity: Resource");
    }
}
