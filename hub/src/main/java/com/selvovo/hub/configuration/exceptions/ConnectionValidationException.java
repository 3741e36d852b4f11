/*
 * Wraps a failed validation status together with the repository that was being reached, so the
 * reported message can name the repository's location when its schema defines one.
 */
package com.selvovo.hub.configuration.exceptions;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;

/**
 * An exception that is thrown when the connection to something fails.
 */
public class ConnectionValidationException extends ValidationException {
	private static final long serialVersionUID = 1L;

	private final ArtifactRepository repository;

	public ConnectionValidationException(ArtifactRepository repository,
			ValidationStatus validationStatus) {
		super(validationStatus);
		this.repository = Preconditions.checkNotNull(repository, "Must provide a repository");
	}

	@Override
	public String getMessage() {
		String validationMessage = super.getMessage();
		// Only schemas that define the location field get the connection prefix; for a repository
		// without that field, the plain validation message is returned unchanged.
		if (repository.getSchema().hasField(RepositoryFields.LOCATION)) {
			return MessageFormat
					.format("A connection to {0} could not be established: {1}",
							repository.getAttribute(RepositoryFields.LOCATION),
							validationMessage);
		}
		return validationMessage;
	}
}
