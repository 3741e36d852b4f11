/*
 * Checks the repository settings with a single GET to the "{#base}" endpoint, which
 * JamaUrlVariableResolverConfigurator resolves to "/v1". The body is discarded through Void.class,
 * and validationStatus is never written to.
 */
package com.selvovo.connector.jama.repository.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

public class JamaRestValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient restClient;

	@Override
	public void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// a successful request to the base endpoint validates the repository settings
		restClient.createGet("{#base}").execute(Void.class);
	}
}
