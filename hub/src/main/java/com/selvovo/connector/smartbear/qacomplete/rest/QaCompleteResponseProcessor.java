/*
 * Turns QAComplete HTTP responses into connector-level outcomes. isSuccessful first rejects GET
 * lookups of a user that came back as a 404, or as a 200 with Content-Length 0, so they reach the
 * failure path. On failure the payload is read into a string once, and the server's error messages
 * are parsed from it and joined. A chain of checks on the status, path, method and that joined
 * text may then throw a specific exception. Only when none of them applies does the superclass
 * build the generic exception, from a fresh reader over the same text.
 */
package com.selvovo.connector.smartbear.qacomplete.rest;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteError;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteErrors;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteUser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaCompleteResponseProcessor extends ResponseProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(QaCompleteResponseProcessor.class);

	/**
	 * Consulted only to decide whether a 401 means an expired session.
	 */
	private final AuthenticationStateProvider authStateProvider;

	public QaCompleteResponseProcessor(AuthenticationStateProvider authStateProvider, Deserializer deserializer) {
		super(deserializer);
		this.authStateProvider = authStateProvider;
	}

	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		// Forcing a failure here routes an empty or 404 user lookup into
		// createUnsuccessfulException, where handleFailureFromGetPersonRequest turns it into
		// PersonNotFoundException.
		if (isUnsuccessfulPersonRequest(response)) {
			return false;
		}

		return super.isSuccessful(response);
	}

	// must always be read as a string to determine if any of the special error cases apply
	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader payload) {
		// A Reader can be consumed only once, so the body is buffered here and separate
		// StringReaders are handed to the parser and later to the superclass.
		String responseAsString = readResponse(payload);

		// convert error payload to a string to get details
		String payloadDetails = getDetailedMessages(response, new StringReader(responseAsString));

		// Order matters because each handler throws. A missing user is reported before the 404
		// artifact check can claim it, and a 401 with auth state is reported before any other
		// check. A 500 naming a missing entity becomes ArtifactNotFoundException even on a
		// linkeditems POST, because that check runs first.
		handleFailureFromGetPersonRequest(response);
		handleSessionExpiredErrors(response);
		handleRetryableErrors(response, payloadDetails);
		handleAttachmentNotFound(response, payloadDetails);
		handleArtifactNotFound(response, payloadDetails);
		handleQueryTimeout(response, payloadDetails);
		handleLinkedArtifactNotFound(response, payloadDetails);

		// return the payload as a stream again to the standard error handling
		return super.createUnsuccessfulException(response, new StringReader(responseAsString));
	}

	private String readResponse(Reader payload) {
		try {
			return CharStreams.toString(payload);
		} catch (IOException e) {
			// An I/O failure while reading the error body is rethrown as a ConnectorException
			// carrying the same message.
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	private String getDetailedMessages(RestResponse<?> response, Reader payload) {
		// Null messages are skipped; an empty list gives an empty string, which the later contains
		// checks never match.
		return Joiner.on("; ").skipNulls().join(extractDetailedUnsuccessfulMessages(response, payload));
	}

	/**
	 * @return detailed messages of the validation errors extracted from downloaded resource or an empty list if none
	 *         could be extracted
	 */
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader payload) {
		try {
			// A ConnectorException while parsing is caught below and yields no messages, so checks
			// that need payload text cannot fire, while checks on status alone still can.
			QaCompleteErrors qaCompleteErrors = getDeserializer().deserialize(QaCompleteErrors.class, payload);
			List<QaCompleteError> qaCompleteErrorObjects = qaCompleteErrors.getErrors();

			return qaCompleteErrorObjects.stream()
					.map(QaCompleteError::getMessage)
					.collect(Collectors.toList());

		} catch (ConnectorException e) {
			// log error but continue trying to process response
			LOGGER.info("Failed to deserialize error response", e);

			return ImmutableList.of();
		}
	}

	private void handleSessionExpiredErrors(RestResponse<?> response) {
		// A 401 counts as session expiry only while an authentication state is held; otherwise it
		// falls through to the later checks.
		if (authStateProvider.hasAuthenticationState() && response.getResponseCode() == 401) {
			throw new AuthenticationStateExpiredException();
		}
	}

	private void handleRetryableErrors(RestResponse<?> response, String payloadDetails) {
		if (isDeadlockError(response, payloadDetails) || isExecutionTimeoutError(response, payloadDetails)) {
			// The joined server messages travel inside the wrapped ConnectorException.
			throw new RetryOperationException(new ConnectorException(payloadDetails));
		}
	}

	private boolean isDeadlockError(RestResponse<?> response, String payloadDetails) {
		// A 500 counts as a deadlock only when the messages contain both phrases; either one alone
		// is not enough.
		return isInternalServerError(response) && payloadDetails.contains("deadlocked")
				&& payloadDetails.contains("Rerun the transaction");
	}

	private boolean isExecutionTimeoutError(RestResponse<?> response, String payloadDetails) {
		return isInternalServerError(response) && payloadDetails.contains("Execution Timeout Expired");
	}

	private void handleAttachmentNotFound(RestResponse<?> response, String payloadDetails) {
		if (isAttachmentNotFound(response, payloadDetails)) {
			throw new AttachmentNotFoundException(payloadDetails);
		}
	}

	private boolean isAttachmentNotFound(RestResponse<?> response, String payloadDetails) {
		// a 404 on a file path whose details mention an attachment
		return !Strings.isNullOrEmpty(payloadDetails) && isNotFoundErrorCode(response)
				&& response.getRequestURI().getPath().contains("/files/")
				&& payloadDetails.contains("Attachment");
	}

	private void handleArtifactNotFound(RestResponse<?> response, String payloadDetails) {
		// A 404 on any path, or a 400 or 500 whose messages name a missing entity by code and ID,
		// becomes ArtifactNotFoundException; for example a 500 reading "No entity with EntityCode
		// 1 and ID 7" qualifies.
		if ((isNotFoundErrorCode(response) || isNoEntityFound(response, payloadDetails))
				&& !isAttachmentNotFound(response, payloadDetails)) {
			throw new ArtifactNotFoundException(payloadDetails);
		}
	}

	private boolean isNotFoundErrorCode(RestResponse<?> response) {
		return 404 == response.getResponseCode();
	}

	private boolean isNoEntityFound(RestResponse<?> response, String payloadDetails) {
		return (isInternalServerError(response) || isBadRequest(response))
				&& payloadDetails.contains("No entity with EntityCode")
				&& payloadDetails.contains("and ID ");
	}

	private boolean isBadRequest(RestResponse<?> response) {
		return 400 == response.getResponseCode();
	}

	private boolean isGetPersonRequest(RestResponse<?> response) {
		// A request counts as a person lookup when it is a GET whose expected payload type is
		// QaCompleteUser.
		return QaCompleteUser.class.equals(response.getExpectedPayloadType())
				&& HttpMethod.GET.equals(response.getRequestMethod());
	}

	private boolean isUnsuccessfulPersonRequest(RestResponse<?> response) {
		return isGetPersonRequest(response) && (isEmptySuccessfulResponse(response)
				|| isNotFoundErrorCode(response));
	}

	private boolean isEmptySuccessfulResponse(RestResponse<?> response) {
		// The header must read exactly "0"; a reply without a Content-Length header is not treated
		// as empty.
		return 200 == response.getResponseCode() && "0".equals(response.getHeader("Content-Length"));
	}

	private void handleQueryTimeout(RestResponse<?> response, String payloadDetails) {
		if (isInternalServerError(response) && payloadDetails.contains("Query timeout expired")) {
			// A query timeout becomes a transport exception, unlike an execution timeout, which
			// handleRetryableErrors has already turned into a retry exception.
			throw new ConnectorTransportException(payloadDetails);
		}
	}

	private void handleLinkedArtifactNotFound(RestResponse<?> response, String payloadDetails) {
		// Any 500 on a POST whose path contains linkeditems is reported as a missing linked
		// artifact, whatever the messages say, unless an earlier handler matched.
		if (isInternalServerError(response) && response.getRequestURI().getPath().contains("linkeditems")
				&& response.getRequestMethod() == HttpMethod.POST) {
			throw new LinkedArtifactNotFoundException(payloadDetails, null);
		}
	}

	private void handleFailureFromGetPersonRequest(RestResponse<?> response) {
		if (isUnsuccessfulPersonRequest(response)) {
			// The doubled quotes are MessageFormat's escape for a literal single quote around the
			// path.
			throw new PersonNotFoundException(MessageFormat.format(
					"No data was found for person at path ''{0}''", response.getRequestURI().toASCIIString()));
		}
	}

	private boolean isInternalServerError(RestResponse<?> response) {
		return 500 == response.getResponseCode();
	}
}
