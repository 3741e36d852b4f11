/*
 * Authenticates the connector against the Dimensions RM SOAP service by delegating to
 * SdrmAuthenticator with the injected SOAP client and repository.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmAuthenticator;

import javax.inject.Inject;

public class SdrmAuthenticationOperation extends AuthenticationOperation {

	@Inject
	private SoapClient client;
	@Inject
	private ArtifactRepository repository;

	private final SdrmAuthenticator authenticator;

	public SdrmAuthenticationOperation() {

		// Created in the constructor, before field injection; client and repository are handed
		// over only when authenticate runs.
		this.authenticator = new SdrmAuthenticator();
	}

	/**
	 * @throws AuthenticationFailedException
	 *             If authentication fails
	 */
	@Override
	protected void authenticate() throws AuthenticationFailedException {
		authenticator.authenticate(client, repository);
	}
}
