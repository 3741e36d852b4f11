/*
 * Builds the exception for an unsuccessful SOAP reply from the token service. A SoapFault whose
 * code contains "FailedAuthentication" becomes AuthenticationFailedException with the fault string
 * and details. Any other failure falls back to the superclass.
 */
package com.selvovo.internal.connector.microsoft.authentication;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;

class SharePointSamlAuthenticationSoapResponseProcessor extends SoapResponseProcessor {

	@Override
	public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
		if (response.getBody() instanceof SoapFault) {
			final SoapFault fault = (SoapFault) response.getBody();
			if (fault.getFaultCode().contains("FailedAuthentication")) {
				// Wrong username/password? Show it a special way.
				return new AuthenticationFailedException(fault.getFaultString() + " "
						+ Strings.nullToEmpty(fault.getDetails()));
			}
		}

		return super.createUnsuccessfulException(response);
	}

}
