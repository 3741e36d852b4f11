/*
 * Interprets ServiceNow REST responses on top of the generic ResponseProcessor. It decides which
 * status codes count as success, turns the body into a payload, and maps failures to specific
 * connector exceptions. A 404 for a query whose expected payload is a ResultList counts as success
 * and yields an empty, freshly constructed result, while 202 and 429 count as session overload. An
 * attachment download counts as failed unless a Content-Disposition attachment header is present.
 * A successful body is buffered into a string first, so a sys_attachment table reply can be
 * scanned for an embedded error before the same text is deserialized.
 */
package com.selvovo.connector.servicenow.servicedesk.rest;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskError;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskErrorResponse;
import com.selvovo.connector.servicenow.servicedesk.model.SingleResult;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskResponseProcessor extends ResponseProcessor {

	private static final String CONTENT_DISPOSITION = "Content-Disposition";

	public ServiceDeskResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	/**
	 * The checks run in a fixed order: an attachment GET that lacks the success header fails even
	 * when the status is 200, and an empty-query 404 succeeds before the superclass check could
	 * reject it.
	 */
	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		if (isAttachmentError(response))
			return false;

		if (isEmptyQueryResult(response)) {
			return true;
		}
		return !isCreateTableResponseWithNoContent(response) && !isSessionOverloaded(response)
				&& super.isSuccessful(response);
	}

	private boolean isEmptyQueryResult(RestResponse<?> response) {
		// For example, a 404 for a query that expects a ResultList subclass means no records
		// matched; a 404 for any other payload type is left to the other checks.
		return response.getResponseCode() == 404 && ResultList.class.isAssignableFrom(response.getExpectedPayloadType());
	}

	@Override
	@Nullable
	protected <T> T processResponse(final Class<T> payloadType, final RestResponse<?> response, final Reader reader) {
		// The reader is consumed once here, and the buffered text is then handed out as new
		// StringReaders, one for the attachment error scan and one for deserialization.
		String fullResponse = readFullResponse(response, reader);

		// Throws a ConnectorTransportException for an error payload in a sys_attachment table
		// reply before any deserialization is attempted.
		handleAttachmentMetadataFailure(response, fullResponse);

		if (isEmptyQueryResult(response)) {
			// Skips deserializing the 404 body and returns a new instance of the payload type
			// instead.
			return createEmptyResult(payloadType);
		} else {
			return super.processResponse(payloadType, response, new StringReader(fullResponse));
		}
	}

	private String readFullResponse(final RestResponse<?> response, final Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			throw new ConnectorException(MessageFormat.format("Unable to read full response (HTTP {0}: {1}", //$NON-NLS-1$
					response.getResponseCode(), response.getStatusPhrase()), e);
		}
	}

	private void handleAttachmentMetadataFailure(final RestResponse<?> response, final String fullResponse) {
		String errorMessage = getAttachmentMetadataFailureMessage(response, fullResponse);
		if (errorMessage != null) {
			throw new ConnectorTransportException(errorMessage);
		}
	}

	@Nullable
	private String getAttachmentMetadataFailureMessage(final RestResponse<?> response, final String fullResponse) {
		// A successful response for the sys_attachment table may still carry an error payload; report its first
		// message as an error
		if (response.getResponseCode() == 200
				&& response.getRequestURI().toASCIIString().contains("/api/now/v1/table/sys_attachment")) {
			List<String> errorMessages = extractDetailedUnsuccessfulMessages(response, new StringReader(fullResponse));
			if (!errorMessages.isEmpty()) {
				return errorMessages.get(0);
			}
		}
		return null;
	}

	@Nullable
	private <T> T createEmptyResult(Class<T> clazz) {
		T result;
		try {
			// Requires the payload type to declare a no-argument constructor; any reflection
			// failure becomes a ConnectorException.
			result = clazz.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			throw new ConnectorException("Unable to create payload for empty query result", e);
		}
		return result;
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// The branches are ordered. The overload and attachment checks come first, and the
		// person-lookup check comes before the generic 403 and 404 branches, so a 404 for a
		// SysUserResult yields PersonNotFoundException rather than ArtifactNotFoundException.
		if (isSessionOverloaded(response)) {
			return new AuthenticationStateExpiredException("The server is experiencing too high a volume of traffic. "
					+ "Consider reducing the concurrency settings for the Service Now repository "
					+ "or increasing the server\u2019s maximum transaction per session quota");
		} else if (isAttachmentError(response)) {
			return new AttachmentNotFoundException(
					MessageFormat.format("Error retrieving attachment with URL {0}", response.getRequestURI()));
		} else if (isPersonNotFoundError(response)) {
			return new PersonNotFoundException(
					MessageFormat.format("Cannot find person with URL {0}", response.getRequestURI()));
		} else if (isCreateTableResponseWithNoContent(response)) {
			return createMissingContentPermissionException(response);
		} else if (response.getResponseCode() == 403) {
			// For example, status phrase "Forbidden" with error message "Operation Failed" and
			// reason "Error during update of x" gives "Forbidden: Operation Failed: Error during
			// update of x", which also gets the unique-column hint appended.
			String message = MessageFormat.format("{0}: {1}", response.getStatusPhrase(), //$NON-NLS-1$
					Joiner.on("; ").skipNulls().join(extractDetailedUnsuccessfulMessages(response, reader))); //$NON-NLS-1$
			if (message.contains("Operation Failed") && message.contains("Error during update of")) { //$NON-NLS-1$ //$NON-NLS-2$
				message += ". If not a permission problem, error may be caused by an attempt to write a duplicate value to a column marked as 'Unique'."; //$NON-NLS-1$
			}
			return new PermissionDeniedException(message);
		} else if (response.getResponseCode() == 404) {
			return new ArtifactNotFoundException();
		} else if (response.getResponseCode() == 505) {
			return new ConnectorTransportException(MessageFormat.format("Unexpected HTTP {0} response code encountered. {1}", response.getResponseCode(), response.getStatusPhrase()));
		} else {
			return super.createUnsuccessfulException(response, reader);
		}
	}

	@Override
	protected boolean isRetryableError(RestResponse<?> response, Reader reader) {
		// A 400 is retryable in addition to whatever the superclass accepts.
		return super.isRetryableError(response, reader) || response.getResponseCode() == 400;
	}

	private ConnectorException createMissingContentPermissionException(RestResponse<?> response) {
		// The table name is the last path segment, e.g. /api/now/v1/table/incident gives incident.
		List<String> pathSegments = Splitter.on('/').splitToList(response.getRequestURI().getPath());
		String tableName = pathSegments.isEmpty() ? "<unknown table>" : pathSegments.get(pathSegments.size() - 1);
		return new PermissionDeniedException(
				MessageFormat.format("Artifact was created but repository refused to return its identifier. "
						+ "This is likely related to the Tasktop repository user''s permision on table {0}. "
						+ "Ensure that the user has 'write' and 'create' permissions to {0}.*", tableName));
	}

	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, final Reader reader) {
		// If deserialization fails, ignore it, just don't provide any detailed information
		ServiceDeskError error = null;
		try {
			error = getDeserializer().deserialize(ServiceDeskErrorResponse.class, reader).getError();
		} catch (ConnectorException e) {
			// Suppress any exception thrown from deserialization, we don't want to do anything about it
		}
		// The list holds at most one entry, formatted as message then reason, e.g. "Operation
		// Failed: Error during update of x"; it is empty when no error object was read.
		List<String> messages = new ArrayList<>();
		if (error != null) {
			messages.add(MessageFormat.format("{0}: {1}", error.getMessage(), error.getReason()));
		}
		return messages;
	}

	private boolean isCreateTableResponseWithNoContent(RestResponse<?> response) {
		// A missing Content-Type header counts as not JSON, so a POST answered with 201 and no
		// Content-Type matches.
		String contentType = Strings.nullToEmpty(response.getHeader("Content-Type"));
		return response.getRequestMethod() == HttpMethod.POST && response.getResponseCode() == 201
				&& !contentType.contains("application/json");
	}

	private boolean isPersonNotFoundError(RestResponse<?> response) {
		// Applies only when the caller expected a SysUserResult; both 404 and 400 count as the
		// person being absent.
		return (response.getResponseCode() == 404 || response.getResponseCode() == 400)
				&& response.getExpectedPayloadType().equals(SingleResult.SysUserResult.class);
	}

	private boolean isAttachmentError(RestResponse<?> response) {
		return isGetAttachmentRequest(response.getRequestURI(), response.getRequestMethod())
				&& !containsAttachmentSuccessHeader(response);

	}

	private boolean isGetAttachmentRequest(URI requestUri, HttpMethod requestMethod) {
		return (requestUri.toASCIIString().contains("sys_attachment.do?sys_id")
				|| requestUri.toASCIIString().contains("/api/now/v1/attachment/"))
				&& HttpMethod.GET.equals(requestMethod);
	}

	private boolean containsAttachmentSuccessHeader(RestResponse<?> response) {
		String contentDisposition = response.getHeader(CONTENT_DISPOSITION);
		// Both the "attachment;filename=" and "attachment; filename=" prefixes are accepted; a
		// null or any other header makes an attachment GET fail.
		return contentDisposition != null && (contentDisposition.startsWith("attachment;filename=")
				|| contentDisposition.startsWith("attachment; filename="));
	}

	private boolean isSessionOverloaded(RestResponse<?> response) {
		int responseCode = response.getResponseCode();
		// A 202 counts as overload here even though it is a 2xx code, so isSuccessful rejects it
		// before the superclass sees it.
		return responseCode == 202 || responseCode == 429;
	}

}
