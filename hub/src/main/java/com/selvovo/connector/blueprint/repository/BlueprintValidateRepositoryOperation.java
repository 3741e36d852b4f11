/*
 * Validates a Blueprint repository by sending a HEAD request to /api/info. The method never writes
 * to validationStatus itself, so success means doHead returned without throwing.
 */
package com.selvovo.connector.blueprint.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import javax.inject.Inject;

public class BlueprintValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Blocking
	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		blueprintRestClient.getRestClient().doHead("/api/info");
	}

}
