/*
 * Maps Project Server SOAP faults onto connector exceptions by searching the fault string for
 * known error codes. A response that is not a fault, or a fault without a matching code, falls
 * through to the default mapping.
 */
package com.selvovo.connector.microsoft.projectserver.soap;

import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;

class ProjectServerSoapResponseProcessor extends SoapResponseProcessor {

	@Override
	public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
		if (response.getBody() instanceof SoapFault) {
			
			final SoapFault fault = (SoapFault) response.getBody();
			final String faultString = fault.getFaultString();
			 
			// The checks run in order and the first match wins. An invalid session becomes an
			// expired authentication state. A checkout held in another session is wrapped so the
			// operation is retried. A checkout held by another user is thrown as a lock instead of
			// being returned.
			if(faultString.contains("GeneralSessionInvalid")){
				return new AuthenticationStateExpiredException(faultString);
			} else if(faultString.contains("CICOCheckedOutInOtherSession")){
				return new RetryOperationException(new ConnectorException(faultString));
			} else if(faultString.contains("CICOCheckedOutToOtherUser")){
				throw new ArtifactLockedException(faultString);
			}
		}
		return super.createUnsuccessfulException(response);
	}
}
