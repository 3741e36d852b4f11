package com.selvovo.artifacts.spi.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.List;

/**
 * Checks that a repository can be used with its settings, usually by making a request that needs valid credentials.
 * Problems are reported in the status; connector failures are reported as errors rather than thrown.
 */
public abstract class ValidateRepositoryOperation {

	protected abstract void performRepositoryValidation(ValidationStatus validationStatus,
			ArtifactRepository repository);

	/**
	 * The settings to blame when authentication fails; by default all fields of the authentication settings.
	 */
	protected List<Field<?>> getAffectedFieldsForFailedAuthentication(AuthenticationFailedException exception) {
		return ImmutableList.of();
	}

	/**
	 * Called by the runtime.
	 */
	public ValidationStatus execute(ArtifactRepository repository) {
		ValidationStatus status = new ValidationStatus();
		try {
			// Errors added here stay in the returned status unless authentication fails.
			performRepositoryValidation(status, repository);
		} catch (AuthenticationFailedException e) {
			// A fresh status is returned, so anything already added to status is dropped.
			return authenticationFailed(e);
		} catch (ConnectorException e) {
			// A missing message becomes the text "null"; exceptions of other types propagate.
			status.addError(String.valueOf(e.getMessage()), e);
		}
		return status;
	}

	/**
	 * Called by the runtime when authenticating before the validation failed.
	 */
	public ValidationStatus authenticationFailed(AuthenticationFailedException exception) {
		ValidationStatus status = new ValidationStatus();
		// The returned fields are attached to the error as the fields it concerns.
		status.addError(String.valueOf(exception.getMessage()), exception,
				getAffectedFieldsForFailedAuthentication(exception).toArray(new Field<?>[0]));
		return status;
	}
}
