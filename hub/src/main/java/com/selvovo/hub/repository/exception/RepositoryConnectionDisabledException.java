/*
 * Unchecked exception that records which repository connection is disabled and the name shown for
 * it. The message is a fixed template with that name filled in, and both values stay readable
 * afterwards.
 */
package com.selvovo.hub.repository.exception;

import com.selvovo.artifacts.ArtifactRepository;

import java.text.MessageFormat;

import lombok.NonNull;

/**
 * Thrown when there is an attempt to use a service associated with a disabled repository connection
 */
public class RepositoryConnectionDisabledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private static final String ERROR_MESSAGE = "Due to the disabled {0} repository connection, any related integrations will be disabled until the repository connection is enabled.";
	private final ArtifactRepository disabledRepository;
	private final String repositoryLabel;

	public RepositoryConnectionDisabledException(@NonNull ArtifactRepository disabledRepository,
			@NonNull String repositoryName) {
		// MessageFormat puts repositoryName in place of {0}, so the name Main gives "Due to the
		// disabled Main repository connection, ...".
		super(MessageFormat.format(ERROR_MESSAGE, repositoryName));
		this.disabledRepository = disabledRepository;
		this.repositoryLabel = repositoryName;
	}

	public ArtifactRepository getDisabledRepository() {
		return disabledRepository;
	}

	public String getRepositoryLabel() {
		return repositoryLabel;
	}
}
