package com.selvovo.connector.whitehat.sentinel.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

import javax.inject.Inject;

/**
 * Lists the sites once; a failing response is the validation failure.
 */
public class SentinelValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// The body is discarded and validationStatus is left untouched; only whether the request
		// succeeds matters.
		client.createGet("/site").execute(Void.class);
	}
}
