/*
 * Interprets Dimensions RM SOAP responses for the generic SOAP client. isSuccessful decides
 * whether a response counts as a success, and createUnsuccessfulException turns a failed response
 * into a connector exception. Faults are sorted by the prefix or content of the fault string, or
 * by patterns over the XML-like details text, and the first check that matches wins. An unmatched
 * fault falls back to the superclass exception, which is wrapped as retryable when it reports the
 * pool manager as unavailable.
 */
package com.selvovo.connector.serena.dimensionsrm.soap;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An error handler for interpreting SOAP responses from Dimensions RM.
 */
public class SdrmResponseProcessor extends SoapResponseProcessor {
	/**
	 * The pattern is non-greedy, so each tag is matched on its own and splitting on it leaves only
	 * the text between tags.
	 */
	private static final Pattern XML_TAG_PATTERN = Pattern.compile("\\<.*?\\>");
	private static final Logger LOGGER = LoggerFactory.getLogger(SdrmResponseProcessor.class);
	
    @Override
    public boolean isSuccessful(SoapResponse<?> soapResponse) {
    	if (!hasValidSoapBody(soapResponse)) return false;
    	
    	// A logout fault whose details say the server session is disconnected counts as a success;
    	// every other response is judged by the superclass.
    	if (soapResponse.getBody() instanceof SoapFault) {
    		String faultString = ((SoapFault) soapResponse.getBody()).getFaultString();
            String details = ((SoapFault) soapResponse.getBody()).getDetails();
            if (faultString.startsWith("Logout request error") && details != null && details.contains("Server session is disconnected")) {
                return true;
            }
    	}
    	
        return super.isSuccessful(soapResponse);
    }

    /**
     * Reading the body can throw when the response could not be parsed; that is logged and
     * reported as false instead of being passed on.
     */
    boolean hasValidSoapBody(SoapResponse<?> soapResponse) {
    	try {
			soapResponse.getBody();
		} catch (Exception e) {
			LOGGER.error("No SOAP body", e);
			return false;
		}
    	
    	return true;
	}
    
    @Override
    public ConnectorException createUnsuccessfulException(SoapResponse<?> soapResponse) {
    	// A response with no readable body becomes an authentication failure that points at a bad
    	// server URL.
    	if (!hasValidSoapBody(soapResponse)) {
    		return new AuthenticationFailedException("The server URL may not be a valid location");
    	}

    	if (soapResponse.getBody() instanceof SoapFault) {
    		SoapFault soapFault = (SoapFault) soapResponse.getBody();
    		ConnectorException exception = handleSoapFault(soapFault);
    		
    		// Null means no Dimensions RM-specific rule matched, so the generic exception is built
    		// instead.
    		if (exception != null) return exception;
    	}
    	
        ConnectorException defaultException = super.createUnsuccessfulException(soapResponse);
        return createFinalExceptionFromDefault(defaultException);
    }
    
    /**
     * An existing RetryOperationException is returned as is. A default exception whose message
     * carries the pool manager unavailable text is wrapped in a RetryOperationException so the
     * caller may try again, and anything else passes through.
     */
    ConnectorException createFinalExceptionFromDefault(ConnectorException defaultException) {
    	Object o;
		if (defaultException instanceof RetryOperationException) {
    		o=defaultException;
    	} else if (defaultException.getMessage()
                .contains("Micro Focus Dimensions RM Pool Manager temporarily is not available. Contact system administrator.")) {
            o=new RetryOperationException(defaultException);
        } else {
        	o=defaultException;
        }
    	
		return (ConnectorException) o;
    }

    /**
     * Checks run in a fixed order and the first hit wins, so a Login or QueryProjects fault is
     * always an authentication failure whatever its details say; returns null when none match.
     */
    @Nullable
    protected ConnectorException handleSoapFault(SoapFault soapFault) {
    	String faultString = soapFault.getFaultString();
		String details = Strings.nullToEmpty(soapFault.getDetails());
		String errorMessage = getErrorMessageFromDetailMessage(soapFault);
		
		if (isAuthenticationFailure(faultString)) {
			return new AuthenticationFailedException();
		} else if (isInvalidSession(details)) {
			return new AuthenticationStateExpiredException("Invalid session");
		} else if(isPersonNotFoundFailure(details)) {
			return new PersonNotFoundException(errorMessage);
		} else if (isAttributeMissingFailure(details)) {
			ValidationStatus status = new ValidationStatus();
			status.addError(errorMessage);
			return new ValidationException(status);
		} else if(isDatabaseLockedFailure(details)) {
			return new ArtifactLockedException(errorMessage);
		} else if (isArtifactNotFoundFailure(faultString)) {
			return new ArtifactNotFoundException();
		} else if (isLinkObjectsFailure(faultString)) {
			return new LinkedArtifactNotFoundException("Linked artifact not found", new ArtifactNotFoundException());
		}

		return null;
	}

	private boolean isLinkObjectsFailure(String faultString) {
		return faultString.startsWith("LinkObjects request error");
	}

	private boolean isArtifactNotFoundFailure(String faultString) {
		return faultString.startsWith("DeleteObjects request error") ||
			faultString.startsWith("ReplaceObject request error") ||
			faultString.startsWith("ReadObject request error");
	}

	private boolean isDatabaseLockedFailure(String details) {
		// matches needs the whole details string to fit, from the leading exceptionmsg tag to the
		// closing one, with any numeric message code and "Rerun the transaction" somewhere in the
		// text.
		return details.matches("<exceptionmsg><msg>A database error occurred.</msg><msgcode>\\d+</msgcode><additionalparams><msg>.*Rerun the transaction.*</exceptionmsg>");
	}

	private boolean isAttributeMissingFailure(String details) {
		return details.matches(".*<msgcode>6</msgcode><additionalparams><msg>Mandatory attribute value is missing.*");
	}

	private boolean isPersonNotFoundFailure(String details) {
		// Matches message code 32 for both "User 'x' is not valid" and "User or group 'x' is not
		// valid".
		return details.matches("<exceptionmsg><msg>Invalid attribute value.</msg><msgcode>32</msgcode><additionalparams><msg>User (or group )?'.*' is not valid.*");
	}

	private boolean isInvalidSession(String details) {
		return details.contains("Invalid session");
	}

	private boolean isAuthenticationFailure(String faultString) {
		return faultString.contains("Login request error") || 
				faultString.contains("QueryProjects request error") ||
				faultString.contains("Database connection failed");
	}

	/**
	 * Takes the third text fragment between tags. For "<exceptionmsg><msg>Invalid attribute
	 * value.</msg><msgcode>32</msgcode><additionalparams><msg>User 'x' is not valid</msg>..." the
	 * fragments are "Invalid attribute value.", "32", "User 'x' is not valid", and so the last of
	 * these is returned. With two or fewer fragments a fixed fallback text is used.
	 */
	private String getErrorMessageFromDetailMessage(SoapFault soapFault) {
		List<String> detailMessages = getDetailMessages(soapFault);
		
		if (detailMessages.size() > 2) {
			return detailMessages.get(2);
		} else {
			return "Unable to get detailed error message";
		}
	}

	/**
	 * Null details become an empty string, which yields an empty list because empty pieces are
	 * dropped and each piece is trimmed.
	 */
	private List<String> getDetailMessages(SoapFault soapFault) {
		return Splitter.on(XML_TAG_PATTERN).omitEmptyStrings().trimResults().splitToList(Strings.nullToEmpty(soapFault.getDetails()));
	}
}
