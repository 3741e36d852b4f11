/*
 * Builds exceptions for failed SOAP responses and maps any failure whose message mentions
 * "Authentication failed" to an AuthenticationFailedException.
 */
package com.selvovo.connector.aras.innovator.soap;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;

public class InnovatorSoapResponseProcessor extends SoapResponseProcessor {
	@Override
	public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
		ConnectorException exceptionToReturn = super.createUnsuccessfulException(response);
		// This is a case-sensitive substring test on the base exception's message, and every other
		// failure passes through unchanged.
		if (exceptionToReturn.getMessage().contains("Authentication failed")) {
			return new AuthenticationFailedException();
		}
		return exceptionToReturn;
	}
}
