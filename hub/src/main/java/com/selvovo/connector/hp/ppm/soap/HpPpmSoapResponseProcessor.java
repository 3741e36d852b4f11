/*
 * Turns an unsuccessful SOAP response into a connector exception by matching text in its SOAP
 * fault. Authentication failures, missing artifacts and a few transient server errors get specific
 * exceptions, and some are wrapped in RetryOperationException so the operation is retried. A body
 * that is not a fault, or a fault that matches none of the patterns, falls back to the inherited
 * mapping.
 */
package com.selvovo.connector.hp.ppm.soap;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.hp.ppm.model.soap.SearchProjectsResponse;

public class HpPpmSoapResponseProcessor extends SoapResponseProcessor {

	/**
	 * Overridden to use the SOAP Fault value to determine the most appropriate
	 * ConnectorException to be thrown.
	 */
	@Override
	public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
		// Checks run in order: authentication, then not-found, then retryable. The first match
		// wins, so a fault string that fits several patterns gets the earliest one.
		if (response.getBody() instanceof SoapFault) {
			SoapFault fault = (SoapFault) response.getBody();

			String faultString = fault.getFaultString();
			if (authenticationFailed(faultString)) {
				// Only project searches report the authentication failure
				// directly; any other operation is retried.
				if (response.getExpectedPayloadType().equals(SearchProjectsResponse.class)) {
					return new AuthenticationFailedException();
				}
				return new RetryOperationException(new AuthenticationFailedException());
			} else if (artifactNotFound(faultString)) {
				return new ArtifactNotFoundException();
			} else if (isRetryableError(faultString, fault.getFaultCode())) {
				// The inherited exception is kept as the cause, so the retry still carries the
				// original error.
				return new RetryOperationException(super.createUnsuccessfulException(response));
			}
		}
		return super.createUnsuccessfulException(response);
	}

	private boolean authenticationFailed(String faultString) {
		return faultString.contains("HTTP basic authentication failed for user");
	}

	private boolean artifactNotFound(String faultString) {
		// String.matches must match the whole fault string, and the unescaped dots match any
		// character. For example, "No task corresponding to id 42 has been found." matches the
		// first pattern, but the same text followed by anything more does not.
		return faultString.matches("No task corresponding to id (.*) has been found.")
				|| faultString.matches("No (.*) corresponding to the search preference has been found.");
	}

	/**
	 * Indicates whether the error should be retried.
	 */
	private boolean isRetryableError(String faultString, String faultCode) {
		return concurrentCreationError(faultString) || constraintViolationInternalError(faultString, faultCode)
				|| nonUniqueObjectInternalError(faultString, faultCode);
	}

	//
	// Helper methods for the isRetryableError.
	//

	private boolean concurrentCreationError(String faultString) {
		return faultString
				.contains("The supplied top and bottom anchors are not sequential. This may be a result of recent changes in the work plan");
	}

	private boolean constraintViolationInternalError(String faultString, String faultCode) {
		return isInternalErrorWithSpecificFaultString("ConstraintViolationException", faultString, faultCode);
	}

	private boolean nonUniqueObjectInternalError(String faultString, String faultCode) {
		return isInternalErrorWithSpecificFaultString("NonUniqueObjectException", faultString, faultCode);
	}

	/**
	 * Indicates whether the fault is an "internal error" whose fault string
	 * contains the expected text.
	 */
	private boolean isInternalErrorWithSpecificFaultString(String expectedString, String faultString, String faultCode) {
		// The fault code is compared without regard to case, so "Internal Error" also counts. For
		// example, that code with a fault string mentioning NonUniqueObjectException is retried.
		return faultString.contains(expectedString) && "internal error".equalsIgnoreCase(faultCode);
	}

}
