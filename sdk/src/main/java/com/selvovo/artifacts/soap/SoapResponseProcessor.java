package com.selvovo.artifacts.soap;

import com.selvovo.artifacts.exceptions.ConnectorException;

/**
 * Decides whether a SOAP answer is successful and which exception an unsuccessful one becomes.
 */
public class SoapResponseProcessor {

	/**
	 * Successful unless the body is a fault.
	 */
	public boolean isSuccessful(SoapResponse<?> response) {
		// A null body, from an empty SOAP Body, counts as successful.
		return !(response.getBody() instanceof SoapFault);
	}

	public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
		Object body = response.getBody();
		if (body instanceof SoapFault) {
			SoapFault fault = (SoapFault) body;
			String details = fault.getDetails();
			// An example message is "SOAP fault env:Sender: Invalid (x,y)"; the parenthesis is
			// left out when the detail is empty.
			return new ConnectorException("SOAP fault " + fault.getFaultCode() + ": " + fault.getFaultString()
					+ (details.isEmpty() ? "" : " (" + details + ")"));
		}
		// This is reached only when an overriding isSuccessful rejects a body that is no fault.
		return new ConnectorException("Unexpected SOAP response: " + body);
	}
}
