/*
 * Sends Dimensions RM requests through a SOAP client and returns the typed response body. execute
 * attaches a cached server session, taken from the shared session retriever, when the request or
 * any of its child holders needs one. executeUnauthenticatedRequest sends the request as is, as
 * the authenticator does for QueryProjects. Both paths turn an HTTP 200 parse error into a clearer
 * empty-body error, and the session path also evicts the session when the server says it has
 * expired.
 */
package com.selvovo.connector.serena.dimensionsrm.soap;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmSessionHolder;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmSessionRequest;

import java.util.List;

public class SdrmSoapOperation {
	private final SdrmSessionRetriever sdrmSessionRetriever;
	
	/**
	 * Uses the process-wide retriever so all operations share one session cache; the protected
	 * constructor lets a different retriever be passed in.
	 */
	public SdrmSoapOperation() {
		this(SdrmSessionRetriever.getInstance());
	}
	
	protected SdrmSoapOperation(SdrmSessionRetriever sdrmSessionRetriever) {
		this.sdrmSessionRetriever = sdrmSessionRetriever;
	}
	
	public <R extends SdrmRequest, S extends SoapBody> S execute(SoapClient soapClient, ArtifactRepository repository, Entity entity, R request, Class<S> responseClass) {
		S returnValue;
		
		List<SdrmSessionHolder> sessionHolders = request.getChildSessionHolders();
		// A session is needed when the request itself carries one or when any child holder does;
		// the same server id is written to the request and to every holder before sending.
		if (request instanceof SdrmSessionRequest || !sessionHolders.isEmpty()) {
			SdrmSession session = retrieveSession(soapClient, repository, entity);
			
			if (request instanceof SdrmSessionRequest) {
				((SdrmSessionRequest) request).setSessionId(session.getServerSessionId());
			}
			
			for (SdrmSessionHolder sdrmSessionHolder : sessionHolders) {
				sdrmSessionHolder.setSessionId(session.getServerSessionId());
			}

			returnValue = callWithSession(soapClient, session, request, responseClass);
		} else {
			returnValue = call(soapClient, request, responseClass);
		}
		
		return returnValue;
	}
	

	public <R extends SdrmRequest, S extends SoapBody> S executeUnauthenticatedRequest(SoapClient soapClient, R request, Class<S> responseClass) {
		return call(soapClient, request, responseClass);
	}

	private SdrmSession retrieveSession(SoapClient soapClient, ArtifactRepository repository, Entity entity) {
		return sdrmSessionRetriever.retrieveSession(repository, soapClient, entity);
	}
	
	@VisibleForTesting
	<S extends SoapBody> S callWithSession(SoapClient soapClient, SdrmSession session, SdrmRequest request, Class<S> responseClass) {
		try {
			SoapRequest soapRequest = soapClient.createCall("");
			SoapResponse<S> result = soapRequest.execute(responseClass, request);

			return result.getBody();
		} catch (AuthenticationStateExpiredException e) {
			sdrmSessionRetriever.clearSession(session);
			throw e;
		} catch (ConnectorException ce) {
			if (ce.getMessage().contains("Error while parsing response data (HTTP 200: OK)")) {
				// an unparsable response is reported as an empty response body
				throw new ConnectorException("Unable to complete request due to unexpectedly empty request body.", ce);
			} else {
				throw ce;
			}
		}
	}
	
	private <S extends SoapBody> S call(SoapClient soapClient, SdrmRequest request, Class<S> responseClass) {
		try {
			SoapRequest soapRequest = soapClient.createCall("");
			SoapResponse<S> result = soapRequest.execute(responseClass, request);

			return result.getBody();
		} catch (AuthenticationStateExpiredException e) {
			throw e;
		} catch (ConnectorException ce) {
			if (ce.getMessage().contains("Error while parsing response data (HTTP 200: OK)")) {
				// an unparsable response is reported as an empty response body
				throw new ConnectorException("Unable to complete request due to unexpectedly empty request body.", ce);
			} else {
				throw ce;
			}
		}
	}
}
