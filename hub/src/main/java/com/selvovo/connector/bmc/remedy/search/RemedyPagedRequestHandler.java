/*
 * Wraps SoapClient paged calls so that a Remedy not-found error ends the search quietly instead of
 * failing it.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.soap.SoapPaginationStrategy;
import com.selvovo.connector.bmc.remedy.soap.RemedySoapResponseProcessor;

/**
 * Handler for performing paged remedy searches.
 */
public class RemedyPagedRequestHandler {

	private final SoapClient soapClient;

	public RemedyPagedRequestHandler(SoapClient soapClient) {
		this.soapClient = soapClient;
	}

	protected <S extends SoapBody, T extends SoapBody> void doPagedCall(String path, Class<T> responsePayloadType,
			S initialPayload, SoapPaginationStrategy<S, T> paginationStrategy, SoapPageVisitor<T> visitor) {
		try {
			// The visitor receives pages during this call, and paging is driven by the given
			// strategy.
			soapClient.doPagedCall(path, responsePayloadType, initialPayload, paginationStrategy, visitor);
		} catch (ConnectorException e) {
			// Only a not-found error is swallowed and treated like an empty result; any other
			// ConnectorException is rethrown unchanged.
			if (!RemedySoapResponseProcessor.isNotFoundError(e)) {
				throw e;
			}
		}
	}

}
