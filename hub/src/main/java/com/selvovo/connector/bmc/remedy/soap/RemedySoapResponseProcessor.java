/*
 * Turns unsuccessful Remedy SOAP responses into connector exceptions by searching the SOAP fault
 * string for known error codes. A body that is not a SoapFault, or a fault with no recognised
 * code, goes to the base processor. Matching is plain substring search in a fixed order:
 * authentication and access codes first, then not-found, then concurrent modification. The static
 * helpers let callers classify a ConnectorException later by searching its message for the same
 * codes.
 */
package com.selvovo.connector.bmc.remedy.soap;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;

import java.text.MessageFormat;

public class RemedySoapResponseProcessor extends SoapResponseProcessor {

    /**
     * Codes are matched as substrings, so each value must appear verbatim in the fault text,
     * brackets or parentheses included.
     */
    private enum Error {
        Authentication("ARERR [623]"),
        Authentication20("ERROR (623)"),
        NoAccess("ERROR (353)"),
        NoWriteLicense("ERROR (8932)"),
        NotExisting("ERROR (302)"),
        QualificationLine("ERROR (4558)"),
        ModifiedByOtherUser("ERROR (309)");

        private final String errorCode;

        Error(String errorCode) {
            this.errorCode = errorCode;
        }

        String getErrorCode() {
            return this.errorCode;
        }
    }

    /**
     * This also works on exceptions built by handleSoapFaults, because the not-found message
     * quotes the original fault string, which still contains the code.
     */
    public static boolean isNotFoundError(ConnectorException e) {
        return isNotFoundError(e.getMessage());
    }

    public static boolean isQueryStringError(ConnectorException e) {
        return e.getMessage().contains(Error.QualificationLine.getErrorCode());
    }

    @Override
    public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
        if (response.getBody() instanceof SoapFault) {
            return handleSoapFaults(response);
        } else {
            return super.createUnsuccessfulException(response);
        }
    }

    private ConnectorException handleSoapFaults(SoapResponse<?> response) {
        String faultString = ((SoapFault) response.getBody()).getFaultString();
        // The order decides the exception type: a fault that holds both an access code and the
        // not-found code becomes AuthenticationFailedException.
        if (isAuthenticationError(faultString)) {
            return new AuthenticationFailedException();
        } else if (isNotFoundError(faultString)) {
            return new ConnectorException(createNotFoundErrorMessage(faultString));
        } else if (isStaleArtifact(faultString)) {
            return new StaleArtifactException(faultString);
        } else {
            return super.createUnsuccessfulException(response);
        }
    }

    private boolean isAuthenticationError(String faultString) {
        return faultString.contains(Error.Authentication.getErrorCode())
                || faultString.contains(Error.Authentication20.getErrorCode())
                || faultString.contains(Error.NoAccess.getErrorCode())
                || faultString.contains(Error.NoWriteLicense.getErrorCode());
    }

    private static boolean isNotFoundError(String faultString) {
        return faultString.contains(Error.NotExisting.getErrorCode());
    }

    private String createNotFoundErrorMessage(String faultString) {
        // The fault string is passed as an argument rather than joined into the pattern, so braces
        // or quotes inside it are not read as format syntax.
        return MessageFormat
                .format("\"{0}\"\nThis error may indicate one of the following:\nInvalid username in repository credentials\nInvalid person entered in a person field\nAttempt to retrieve or update a non-existent artifact",
                        faultString);
    }

    private boolean isStaleArtifact(String faultString) {
        return faultString.contains(Error.ModifiedByOtherUser.getErrorCode());
    }
    
    
}
