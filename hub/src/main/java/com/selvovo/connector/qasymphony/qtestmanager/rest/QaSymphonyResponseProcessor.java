/*
 * Turns failed qTest HTTP responses into specific connector exceptions. isSuccessful first decides
 * whether the attachment-login redirect counts as success. createUnsuccessfulException then
 * buffers the body once and runs ordered predicates, most of which parse it as a QaSymphonyError
 * JSON object through getQaSymphonyError. If no predicate matches, the superclass gets a fresh
 * reader over the same text. The invalid-token branch also resets the token holder that a
 * singleton retriever keeps for this processor's artifact repository.
 */
package com.selvovo.connector.qasymphony.qtestmanager.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ContainerNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyTokenHolderRetriever;
import com.selvovo.connector.qasymphony.qtestmanager.exception.QaSymphonyProjectUsersApiNotExistsException;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyError;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps qTest error responses to connector exceptions; the chain of checks is ordered, and the
 * first match wins.
 */
public class QaSymphonyResponseProcessor extends ResponseProcessor {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyResponseProcessor.class);
	private static final Pattern ERROR_IN_URI_PATTERN = Pattern.compile(".*(?:[\\?|&])errors=([^&]+).*");
	/**
	 * Used only to look up the token holder that clearInvalidToken resets.
	 */
	private final ArtifactRepository artifactRepository;

	public QaSymphonyResponseProcessor(ArtifactRepository artifactRepository, Deserializer deserializer) {
		super(deserializer);
		this.artifactRepository = artifactRepository;
	}

	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		// A 302 from the attachment login counts as success unless the redirect goes back to the
		// login form.
		if (isLoginForAttachments(response)) {
			String redirectLocation = response.getHeader("Location");
			// A missing Location header counts as a failure, so the response goes to
			// createUnsuccessfulException and handleRetrieveAttachmentFailure.
			return redirectLocation != null && !redirectLocation.contains("/loginform");
		}
		return super.isSuccessful(response);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// The body is read once into a string because several checks parse it and the reader
		// cannot be rewound.
		String content = readFullResponse(reader);
		
		// Stays null when no predicate below matches, which selects the superclass fallback.
		ConnectorException ce = null;
		if (isLoginForAttachments(response)) {
			ce = handleRetrieveAttachmentFailure(response);
		} else if(isLogoutInternalServerError(response)) {
			// The logout failure is wrapped in RetryOperationException rather than reported as a
			// plain ConnectorException.
			ce = new RetryOperationException(new ConnectorException("Internal Server Error on Logout request"));
		} else if (isBadCredentials(response,content)) {
			ce = new AuthenticationFailedException("Unable to authenticate: bad credentials");
		} else if (isInvalidToken(response,content)) {
			// The cached token is reset so the next attempt re-authenticates instead of reusing
			// the rejected token.
			clearInvalidToken();
			ce = new AuthenticationStateExpiredException("Authentication token is expired. Re-authentication is needed.");
		} else if (isUnauthorized(response,content)) {
			// Runs after isInvalidToken, so a 401 whose error is "invalid_token" resets the token
			// and never reaches this generic unauthorized handling.
			ce = handleUnauthorizedResponse(content);
		} else if (isLinkedArtifactNotFound(response, content)) {
			ce = new LinkedArtifactNotFoundException(content, null);
		} else if (isArtifactNotFound(response, content)) {
			// Any 404 with a parsable message stops here. A 404 on an attachment path or on the
			// inactive project users URI reaches the next checks only when the body has no
			// message.
			ce = new ArtifactNotFoundException();
		} else if (isAttachmentNotFound(response)) {
			ce = new AttachmentNotFoundException();
		}else if(isDuplicateAuthKeyError(response,content)){
			ce = new ApiLimitExceededException(content);
		}  else if (isProjectUsersApiNotExistsException(response)) {
			ce = new QaSymphonyProjectUsersApiNotExistsException(content);
		}else if (isMalformedJsonError(response, content)) {
			// checkNotNull cannot fail here, because isMalformedJsonError just required a non-null
			// message from the same content.
			ce = new ConnectorException(Preconditions.checkNotNull(getErrorMessage(content)));
		}else if (isBadRequest(response)) {
			ce = handleBadRequest(content);
		}
		if (ce != null) {
			return ce;
		} else {
			// A new reader over the buffered content is passed because the original reader is
			// already consumed.
			return super.createUnsuccessfulException(response, new StringReader(content));
		}
	}

	/**
	 * Returns null when the body has no parsable message, letting the caller fall back to default
	 * handling.
	 */
	private @Nullable
	ConnectorException handleBadRequest(String content) {
		ConnectorException ce = null;
		String errorMessage = getErrorMessage(content);
		// A 400 without a parsable message yields null, so the superclass handles it.
		if (errorMessage != null) {
			if (isContainerNotFound(errorMessage)) {
				// The raw body, not the extracted message, becomes the exception text.
				ce = new ContainerNotFoundException(content);
			} else {
				ce = new ConnectorException(errorMessage);
			}
		}
		return ce;
	}
	
	@VisibleForTesting
	void clearInvalidToken(){
		// Reset through the singleton retriever, which keys the holder by repository, so other
		// users of that holder also lose the token.
		QaSymphonyTokenHolderRetriever.getInstance().getTokenHolder(artifactRepository).reset();
	}
	@VisibleForTesting
	boolean isDuplicateAuthKeyError(RestResponse<?> response,String content){
		String errorMessage = getErrorMessage(content);
		// Both the 500 status and the database unique-constraint text are required; the same text
		// under any other status does not match.
		return response.getResponseCode() == 500 &&
				errorMessage != null && errorMessage.contains("duplicate key value violates unique constraint");
	}
	
	@VisibleForTesting
	boolean isMalformedJsonError(RestResponse<?> response,String content){
		String errorMessage = getErrorMessage(content);
		return response.getResponseCode() == 500 &&
				errorMessage != null && errorMessage.contains("Unterminated array near");
	}

    private boolean isContainerNotFound(String errorMessage) {
        return errorMessage.contains("Parent module does not exist");
    }

    private ConnectorException handleUnauthorizedResponse(String content) {
        final String errorMessage = getErrorMessage(content);
        if (errorMessage != null) {
            // A 401 "unauthorized" caused by the session cap is reported as an API limit, not a
            // credentials problem.
            if (errorMessage.contains("reached the maximum session limit")) {
                return new ApiLimitExceededException(errorMessage);
            }
            return new AuthenticationFailedException(errorMessage);
        }
        // No parsable message, for example an HTML body, gives an authentication failure with no
        // message text.
        return new AuthenticationFailedException();
    }

	private ConnectorException handleRetrieveAttachmentFailure(RestResponse<?> response) {
		String redirectLocation = response.getHeader("Location");
		// <INSTANCE>/login?redirect=<redirect URI>&errors=<error>
		Matcher matcher = ERROR_IN_URI_PATTERN.matcher(redirectLocation);
		String errors;
		// find is used, and the group holds the first errors value. With no errors parameter the
		// generic text below is used, which then ends up as an
		// AuthenticationStateExpiredException.
		if (matcher.find()) {
			errors = matcher.group(1);	
		} else {
			errors = "Failed to authenticate for file attachment retrieval";
		}
		
		// Any error value not listed here is treated as an expired authentication state and passed
		// through as the message.
		if (Objects.equals(errors, "tooManySessionForUser")) {
			return new ApiLimitExceededException("You have reached the maximum session limit when attempting "
					+ "to retrieve a file attachment");
		}
		if (Objects.equals(errors, "badCredential") || Objects.equals(errors, "tooManyFails")) {
			return new AuthenticationFailedException("Unable to login due to invalid credentials: "
					+ errors);
		}

		return new AuthenticationStateExpiredException(errors);
	}

	private boolean isLoginForAttachments(RestResponse<?> response) {
		// Both conditions are required, so a 200 from the same login URI goes through the normal
		// handling.
		return response.getRequestURI().toASCIIString().contains("login?redirect=") && response.getResponseCode() == 302;
	}
	
	@VisibleForTesting
	boolean isLogoutInternalServerError(RestResponse<?> response) {
		// Only a GET to a URI containing "/logout" that returns 500 is treated as retryable.
		return response.getRequestURI().toASCIIString().contains("/logout") && response.getResponseCode() == 500 && response.getRequestMethod().equals(
				HttpMethod.GET);
	}

	private boolean isBadRequest(RestResponse<?> response) {
		return response.getResponseCode() == 400;
	}

	private boolean isUnauthorized(RestResponse<?> response,String content) {
		// A 401 whose error field is anything other than "unauthorized" (and not "invalid_token")
		// falls through to the later checks and the fallback.
		return response.getResponseCode() == 401 && "unauthorized".equals(getError(content));
	}
    private boolean isProjectUsersApiNotExistsException(RestResponse<?> response) {
        // Only the exact query "?inactive=true" matches, e.g. "/projects/12/users?inactive=true".
        return response.getResponseCode()==404 && response.getRequestURI().toASCIIString().matches(".*\\/projects\\/[^\\/]*\\/users\\?inactive=true");
    }

	private boolean isArtifactNotFound(RestResponse<?> response,String content) {
		String errorMessage = getErrorMessage(content);
		if (errorMessage != null) {
			// Any 404 with a message counts, as does a 400 whose message is exactly "Test log
			// doesn't exist".
			return response.getResponseCode() == 404 || isTestLogArtifactNotFound(response, errorMessage);
		}
		return false;
	}

	private boolean isTestLogArtifactNotFound(RestResponse<?> response, String errorMessage) {
		return isBadRequest(response) && "Test log doesn't exist".equals(errorMessage);
	}

	private boolean isAttachmentNotFound(RestResponse<?> response) {
		// getPath excludes the query string, so "attachment" appearing only in query parameters
		// does not match.
		return response.getResponseCode() == 404 && response.getRequestURI().getPath().contains("attachment");
	}

	private boolean isInvalidToken(RestResponse<?> response, String content) {
		//non-existent invalid token
		if (response.getResponseCode() == 500 && content.contains("OAuth2AuthenticationManager")) {
			return true;
		}

		//issued but expired token
		return response.getResponseCode() == 401 && "invalid_token".equals(getError(content));
	}

	private boolean isBadCredentials(RestResponse<?> response, String content) {
		// A 400 whose error field is "invalid_grant" means rejected credentials; other 400s go on
		// to the later checks.
		return isBadRequest(response) && "invalid_grant".equals(getError(content));
	}

	private boolean isLinkedArtifactNotFound(RestResponse<?> response, String content) {
		String message = getErrorMessage(content);
		if (message != null) {
			return isLinkedTestCaseNotFound(response, message) || isInvalidParentTestRunId(response, message);
		}
		return false;
	}

	private boolean isLinkedTestCaseNotFound(RestResponse<?> response, @Nullable String message) {
		// The path must contain "/test-runs", and the message must equal "Test case not found"
		// exactly.
		return isBadRequest(response) && response.getRequestURI().getPath().contains("/test-runs") && "Test case not found".equals(message);
	}

    private boolean isInvalidParentTestRunId(RestResponse<?> response, String errorMessage) {
        // endsWith means a trailing slash or an extra segment after "/test-logs" does not match;
        // the message only needs to contain the phrase.
        return response.getRequestURI().getPath().endsWith("/test-logs") && errorMessage.contains("Not found test run")
                && response.getResponseCode() == 404;
    }

	private @Nullable
	String getError(String content) {
		QaSymphonyError se = getQaSymphonyError(content);
		if (se != null) {
			// Returns the error field, which is separate from the message and description that
			// getErrorMessage reads.
			return se.getError();
		}
		return null;
	}
	
	/**
	 * The message field is preferred; description is used only when message is null.
	 */
	private @Nullable
	String getErrorMessage(String content) {
		QaSymphonyError qaSymphonyError = getQaSymphonyError(content);
		if (qaSymphonyError == null) {
			return null;
		}
		if (qaSymphonyError.getMessage() == null) {
			return qaSymphonyError.getDescription();
		}
		return qaSymphonyError.getMessage();
	}

	private @Nullable
	QaSymphonyError getQaSymphonyError(String content) {
		// Only bodies that start with "{" are parsed, so HTML or plain text error pages give null
		// without a warning.
		if (content.startsWith("{")) {
			try {
				// A new deserializer parses the body on every call, so one response can be parsed
				// several times as the predicates run in turn.
				QaSymphonyError qaSymphonyError = new GsonDeserializer(new GsonBuilder()).deserialize(
						QaSymphonyError.class, new StringReader(content));
				return qaSymphonyError;
			} catch (ConnectorException ce) {
				// A body that fails to deserialize is treated the same as one that is not JSON,
				// and every predicate that depends on it returns false.
				LOGGER.warn("There was an issue deserializing error content but continuing on.", ce);
			}
		}
		return null;
	}

	private String readFullResponse(Reader reader) {
		try {
			// Reads to the end of the stream, which consumes the reader for any later use.
			return CharStreams.toString(reader);
		} catch (IOException e) {
			// log and return empty
			LOGGER.warn("There was an issue reading the reader but continuing on.", e);
		}
		// An unreadable body becomes an empty string, which never starts with "{" and so yields no
		// parsed error.
		return "";
	}

}
