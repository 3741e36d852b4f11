/*
 * Turns Project Server REST responses into either success or a specific connector exception by
 * overriding the base processor's success check and exception factory. A request whose payload is
 * a Map counts as an update and succeeds only with 204. Other failures go by status code to
 * handlers that deserialize the Error body and match text in its code or message.
 * Concurrent-access and lock messages become ConnectorTransportException wrapping a generic HTTP
 * exception, and 403 digest, session or access errors become AuthenticationStateExpiredException.
 * Unmatched cases fall back to the superclass, and the repository is used only to tell whether the
 * server is an on-demand deployment.
 */
package com.selvovo.connector.microsoft.projectserver.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProjectServerRestResponseProcessor extends ResponseProcessor {

    private static final int OK = 200;
    private static final int NO_CONTENT = 204;
    private static final int FORBIDDEN = 403;
    private static final int CONFLICT = 409;
    private static final int BLOCKED = 503;

    private final ArtifactRepository repository;

    /**
     * Matched as substrings of the error message, not the code, by isConcurrentAccessError; a
     * message containing any one of them counts as a concurrent-access error.
     */
    private static final ImmutableSet<String> RETRYABLE_ERROR_CODES = ImmutableSet.of(
            "CICOCheckedOutToOtherUser",
            "CICONotCheckedOut",
            "CICOCheckedOutInOtherSession",
            "GeneralQueueCorrelationBlocked"
    );

    public ProjectServerRestResponseProcessor(Deserializer deserializer, ArtifactRepository repository) {
        super(deserializer);
        this.repository = repository;
    }

    /**
     * Because an update answered with 200 is reported unsuccessful here, it reaches
     * createUnsuccessfulException, which maps exactly that case to ArtifactNotFoundException.
     */
    @Override
    protected boolean isSuccessful(RestResponse<?> response) {
        // An 'update' request only succeeds with 204 No Content
        if (isUpdateRequest(response)) {
            return response.getResponseCode() == NO_CONTENT;
        }
        return super.isSuccessful(response);
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {

        int responseCode = response.getResponseCode();

        // On updates, a 200 response code means not found.
        if (isUpdateRequest(response) && responseCode == OK) {
            return new ArtifactNotFoundException();
        }

        // A 409, or a 500 from an on-demand server, is handled here; a 500 from any other server
        // skips every special case below and reaches the superclass.
        if (isConcurrentAccessResponse(response)) {
            return handleConcurrentAccessResponse(response, reader);
        }
        
        if (responseCode == FORBIDDEN) {
        	return handleForbiddenResponse(response, reader);
        }

        // A 503 gets the Message Center hint only on an on-demand deployment; otherwise it falls
        // through to the superclass handling.
        if (responseCode == BLOCKED) {
            if (isRepositoryVersionOnDemand(response)) {
                return new ConnectorTransportException(
                        "Server is unavailable. Check for 'Blocked' status in the Office 365 Message Center.");
            }
        }

        return super.createUnsuccessfulException(response, reader);
    }

    private ConnectorException handleConcurrentAccessResponse(RestResponse<?> response,
                                                              Reader reader) {
        // If the body yields no Error, the formatted message shows null in its place and the plain
        // ConnectorException is returned unchanged.
        com.selvovo.connector.microsoft.projectserver.model.rest.Error error = processResponse(
                com.selvovo.connector.microsoft.projectserver.model.rest.Error.class, response,
                reader);
        ConnectorException exception = new ConnectorException(MessageFormat.format("HTTP {0}: {1}",
                response.getResponseCode(), error));
        if (error != null && isConcurrentAccessError(error)) {
            // The generic HTTP exception is kept as the cause so its status code and error text
            // stay available to callers.
            return new ConnectorTransportException(error.getMessage(), exception);
        }
        return exception;
    }
    
    private ConnectorException handleForbiddenResponse(RestResponse<?> response,
			                                           			  Reader reader) {
        com.selvovo.connector.microsoft.projectserver.model.rest.Error error = processResponse(
                com.selvovo.connector.microsoft.projectserver.model.rest.Error.class, response,
                reader);
        ConnectorException exception = new ConnectorException(MessageFormat.format("HTTP {0}: {1}",
                response.getResponseCode(), error));
        if (error != null) {
        	// Authentication checks come first, so a 403 whose code contains "-2147024891" yields
        	// AuthenticationStateExpiredException even if its message also names a
        	// concurrent-access code.
        	if (isRequestDigestExpired(error) || isSessionExpired(error) || isAccessDenied(error)) {
        		return new AuthenticationStateExpiredException(MessageFormat.format("Authentication state expired or insufficient permissions:\n" +
			      	 		 														"{0}", error));
        	} else if (isConcurrentAccessError(error)){
        		return new ConnectorTransportException(error.getMessage(), exception);
            } else if (error.getMessage().contains("ProjectHasWriteLock")) {
                return new ConnectorTransportException("Project has a write lock in the database.", exception);
            } else if (error.getMessage().contains("CICONotCheckedOut")) {
                return new ConnectorTransportException("Not checked out.", exception);
            }
        }
        return exception;
    }
    
    private boolean isRequestDigestExpired(com.selvovo.connector.microsoft.projectserver.model.rest.Error error) {
    	return error.getMessage().contains("The security validation for this page has timed out.");
    }
    
    private boolean isSessionExpired(com.selvovo.connector.microsoft.projectserver.model.rest.Error error) {
    	// Matches by substring, so any error code containing this number counts as an expired
    	// session.
    	return error.getCode().contains("-2130575252");
    }
    
    private boolean isAccessDenied(com.selvovo.connector.microsoft.projectserver.model.rest.Error error) {
    	// Passes if the code contains either the numeric value or the exception type name.
    	return error.getCode().contains("-2147024891") || error.getCode().contains("System.UnauthorizedAccessException");
    }
    
    private boolean isConcurrentAccessError(com.selvovo.connector.microsoft.projectserver.model.rest.Error error) {
        // Scans the message of the deserialized error once per listed code and stops at the first
        // hit.
        return RETRYABLE_ERROR_CODES.stream().anyMatch(code -> error.getMessage().contains(code));
    }

    /**
     * Supplies the code and message as detail lines to the base class; any failure while reading
     * the body is swallowed, giving the same empty list as a missing Error.
     */
    protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
        try {
            com.selvovo.connector.microsoft.projectserver.model.rest.Error error = processResponse(
                    com.selvovo.connector.microsoft.projectserver.model.rest.Error.class,
                    response, reader);
            if (error != null) {
                return Arrays.asList(error.getCode(), error.getMessage());
            }
        } catch (Exception e) {
            // ignore
        }
        return Collections.emptyList();
    }

    private static boolean isUpdateRequest(RestResponse<?> response) {
        // A null payload means the request is not an update; otherwise the payload's runtime class
        // must be Map or a subtype of it.
        return response.getRequestPayload() != null && Map.class.isAssignableFrom(Preconditions.checkNotNull(response.getRequestPayload()).getClass());
    }

    private boolean isRepositoryVersionOnDemand(RestResponse<?> response) {
        return SharePointApplicationVersion.isOnDemand(response.getRequestURI(), repository);
    }

    private boolean isConcurrentAccessResponse(RestResponse<?> response) {
        int responseCode = response.getResponseCode();
        // A 409 always counts as concurrent access; a 500 counts only when the repository's server
        // is on-demand.
        return responseCode == CONFLICT || (responseCode == 500 && isRepositoryVersionOnDemand(response));
    }

}
