package com.selvovo.connector.intland.codebeamer.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;

/**
 * Validates a repository by making one authenticated request; a failing request is reported by
 * the runtime as a validation error.
 */
public abstract class CodeBeamerValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// Any exception from the request propagates; the status is not written here.
		requestAuthenticatedUser();
	}

	/**
	 * Makes a request that only an authenticated user can make.
	 */
	protected abstract void requestAuthenticatedUser();
}
