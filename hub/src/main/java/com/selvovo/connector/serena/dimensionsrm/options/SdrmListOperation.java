/*
 * Shared base for the option operations that query the server over SOAP. It holds the injected
 * client and repository and sends one request per call through a new SOAP operation, returning the
 * typed response body.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmRequest;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import javax.inject.Inject;

public abstract class SdrmListOperation extends ListFieldOptionsOperation {

	@Inject
	protected SoapClient client;

	@Inject
	protected ArtifactRepository repository;

	protected <T extends SoapBody> T retrieveOptions(SdrmRequest request, Class<T> responseClass) {
		// Uses the operation's own context entity, while the overload below lets callers supply a
		// different one.
		return retrieveOptions(request, responseClass, getContext());
	}

	protected <T extends SoapBody> T retrieveOptions(SdrmRequest request, Class<T> responseClass, Entity context) {
		return new SdrmSoapOperation().execute(client, repository, context, request, responseClass);
	}
}
