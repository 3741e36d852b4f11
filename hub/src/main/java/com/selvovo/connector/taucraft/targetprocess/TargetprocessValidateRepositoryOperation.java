/*
 * Validates a repository by requesting the Targetprocess context resource as JSON through the
 * injected REST client.
 */
package com.selvovo.connector.taucraft.targetprocess;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessContext;

import javax.inject.Inject;

/**
 * Validate connectivity by reading context.
 * 
 */
public class TargetprocessValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// The parsed TargetprocessContext is not inspected; completing the request is the whole
		// check.
		client.doGet("/Context?format=json", TargetprocessContext.class);
	}
}
