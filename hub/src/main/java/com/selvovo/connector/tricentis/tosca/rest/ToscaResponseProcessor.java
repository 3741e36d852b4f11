/*
 * Translates unsuccessful Tosca HTTP responses into connector exceptions and decides which ones
 * are retried. createUnsuccessfulException checks the status code, status phrase and request URI
 * in a fixed order. Not-found cases become linked-artifact, attachment, checkout, workspace or
 * generic not-found exceptions, and login failures become authentication errors. Anything
 * unmatched goes to the base class, and HTML pages for invalid object URLs also become not-found
 * errors.
 */
package com.selvovo.connector.tricentis.tosca.rest;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.tricentis.tosca.exception.ToscaWorkspaceNotFoundException;

import java.io.Reader;
import java.util.Objects;
import java.util.regex.Pattern;

class ToscaResponseProcessor extends ResponseProcessor {
	/**
	 * matches() needs the whole phrase to fit, so "Task with specified parameters not found" and
	 * "Task 'LinkTestCase' with specified parameters not found" match, but trailing extra text
	 * does not.
	 */
	private static final Pattern linkedNotFoundStatusMessage = Pattern
			.compile("^Task ('\\w*' )?with specified parameters not found");

	ToscaResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		if (response.getResponseCode() == 404) {
			if (linkedNotFoundStatusMessage.matcher(response.getStatusPhrase()).matches()) {

				// A matching phrase on any other path falls through to the checks below.
				if (response.getRequestURI().getPath().contains("LinkTestCase")
						|| isCreateExecutionEntryWithTestCaseParamRequest(response)) {
					return new LinkedArtifactNotFoundException("Linked Test Case was not found.", null);
				} else if (response.getRequestURI().getPath().contains("AssignIssueToTestCaseLog")) {
					return new LinkedArtifactNotFoundException("Linked Defect was not found.", null);
				}
			}

			// The attachment check runs first, so a task phrase on a resource download GET still
			// becomes an attachment error.
			if (response.getRequestURI().toASCIIString().contains("/resource?source=object")
					&& response.getRequestMethod().equals(HttpMethod.GET)) {
				return new AttachmentNotFoundException();
			}
			/*
			 * Task errors are left to the default handling
			 */
			else if (Objects.equals(response.getStatusPhrase(), "Task not applicable")
					|| Objects.equals(response.getStatusPhrase(), "Task not found")
					|| Objects.equals(response.getStatusPhrase(), "Task 'Checkout' not found")) {
				return super.createUnsuccessfulException(response, reader);
			} else if (isCheckoutError(response)) {
				return new ToscaCheckoutArtifactNotFoundException(response.getStatusPhrase());
			} else if (response.getStatusPhrase().equals("Workspace not found")) {
				return new ToscaWorkspaceNotFoundException("Workspace not found");
			} else {
				// Any other 404 is treated as a missing artifact.
				return new ArtifactNotFoundException();
			}
		} else if (response.getResponseCode() == 500
				&& Objects.equals(response.getStatusPhrase(), "Object not found")) {
			if (isCheckoutError(response)) {
				return new ToscaCheckoutArtifactNotFoundException(response.getStatusPhrase());
			}

			return new ArtifactNotFoundException();
		} else if (response.getResponseCode() == 406 && response.getRequestURI().getPath().contains("/object/")) {
			/*
			 * Tosca will return a 406 for invalid Object Ids used with the
			 * object ReST endpoint.
			 */
			return new ArtifactNotFoundException();
		} else if (response.getResponseCode() == 403
				&& response.getStatusPhrase().toLowerCase().contains("login failed")) {
			return new AuthenticationFailedException(response.getStatusPhrase());
		}
		return super.createUnsuccessfulException(response, reader);
	}

	/*
	 * CreateExecutionEntry PUT call can have ObjToDrop param with TestCaseId
	 * value
	 */
	private boolean isCreateExecutionEntryWithTestCaseParamRequest(RestResponse<?> response) {
		return response.getRequestURI().toASCIIString().contains("CreateExecutionEntry?objToDrop");
	}

	@Override
	protected boolean isRetryableError(RestResponse<?> response, Reader reader) {
		// This includes the 500 responses that createUnsuccessfulException maps to not-found.
		if (response.getResponseCode() == 500) {
			/*
			 * Server errors are always retried.
			 */
			return true;
		}
		return super.isRetryableError(response, reader);
	}

	@Override
	protected void handleHtmlErrorResponse(RestResponse<?> response, String html) {
		// Only this combination throws; any other HTML error response returns normally from this
		// override.
		if (response.getResponseCode() == 400 && response.getRequestURI().getPath().contains("/object/")
				&& html.contains("Invalid URL")) {
			throw new ArtifactNotFoundException();
		}
	}

	private boolean isCheckoutError(RestResponse<?> response) {
		return response.getRequestURI().toASCIIString().contains("task/Checkout");
	}

}
