/*
 * Validates a Tosca repository by requesting the server info from the REST client's base path. The
 * response is discarded and validationStatus is never touched, so the outcome depends only on
 * whether the request completes.
 */
package com.selvovo.connector.tricentis.tosca.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.tricentis.tosca.model.ToscaServerInfo;

import javax.inject.Inject;

public class ToscaValidateRepositoryOperation extends ValidateRepositoryOperation {
	@Inject
	private RestClient client;

	@Blocking
	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		/*
		 * Requests the server info; a failing request fails the validation
		 */
		client.doGet("", ToscaServerInfo.class);
	}
}
