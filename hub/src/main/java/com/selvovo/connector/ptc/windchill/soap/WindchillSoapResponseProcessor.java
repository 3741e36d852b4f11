/*
 * Turns Windchill SOAP faults into specific connector exceptions by searching the fault string for
 * known substrings; anything unmatched falls back to the superclass's generic exception. The
 * checks run in a fixed order, so a fault string that matches several patterns gets the first
 * match: not found, then locked, then stale, then the internal-server-error retry.
 */
package com.selvovo.connector.ptc.windchill.soap;

import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;

public class WindchillSoapResponseProcessor extends SoapResponseProcessor {

	@Override
	public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
		// Only SoapFault bodies are inspected, and the fault string and fault code are used
		// without null checks, so both must be present.
		if (response.getBody() instanceof SoapFault) {
			SoapFault fault = (SoapFault) response.getBody();
			String faultString = fault.getFaultString();
			String faultCode = fault.getFaultCode();

			if (artifactWasDeleted(faultString) || artifactNeverExisted(faultString)) {
				return new ArtifactNotFoundException();
			} else if (artifactAlreadyCheckedOut(faultString)) {
				return new ArtifactLockedException("Artifact already checked out.");
			} else if (concurrentModification(faultString) || artifactStale(faultString)) {
				return new StaleArtifactException("Stale artifact exception: " + faultString);
			} else if (faultCode.equals("wc:Server.InternalServerError")) {
				// Internal server errors are wrapped so the operation is retried.
				return new RetryOperationException(super.createUnsuccessfulException(response));
			}
		}
		// Reached when the body is not a SoapFault or when the fault matched none of the checks
		// above.
		return super.createUnsuccessfulException(response);
	}

	private boolean concurrentModification(String faultString) {
		return faultString.contains("it has been concurrently updated");
	}

	public boolean artifactNeverExisted(String faultString) {
		// Either message form makes createUnsuccessfulException treat the fault as not found.
		return faultString.contains("String index out of range: -1") // java.lang.StringIndexOutOfBoundsException: String index out of range: -1
				|| faultString.contains("begin 0, end -1"); // java.lang.StringIndexOutOfBoundsException: begin 0, end -1
	}

	public boolean artifactWasDeleted(String faultString) {
		// Matching is a case-sensitive substring search, so a capitalised "Is not persistent"
		// would not match.
		return faultString.contains("is not persistent") || faultString.contains("it no longer exists");
	}

	public boolean artifactAlreadyCheckedOut(String faultString) {
		return faultString.contains("has already been checked out");
	}

	public boolean artifactStale(String faultString) {
		return faultString.contains("The object was stale");
	}

}
