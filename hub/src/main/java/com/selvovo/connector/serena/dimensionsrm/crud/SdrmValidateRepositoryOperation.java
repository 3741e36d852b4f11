/*
 * Validates a repository only by authenticating against it with the injected SOAP client. The
 * ValidationStatus argument is not written to here.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmAuthenticator;

import javax.inject.Inject;

/**
 * ValidateRepositoryOperation for SDRM connector.
 * 
 */
public class SdrmValidateRepositoryOperation extends ValidateRepositoryOperation {
	@Inject
	private SoapClient client;
	/**
	 * The authenticator is created with the operation, not injected.
	 */
	private final SdrmAuthenticator authenticator = new SdrmAuthenticator();

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		authenticator.authenticate(client, repository);
	}
}
