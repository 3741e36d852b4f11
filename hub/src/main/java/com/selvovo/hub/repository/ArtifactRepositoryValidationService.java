package com.selvovo.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.InsecureRepositoryConnectionException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.exceptions.ConnectionValidationException;

public interface ArtifactRepositoryValidationService {

	/**
	 * Performs basic validation on an {@link ArtifactRepository} and validates the connection to it.
	 *
	 * @param artifactRepository
	 *            A repository
	 * @throws ValidationException
	 *             If the artifact repository properties fail basic validation
	 * @throws InsecureRepositoryConnectionException
	 *             If the repository connection is insecure.
	 */
	public void validateRepository(ArtifactRepository artifactRepository)
			throws ValidationException, ConnectionValidationException, InsecureRepositoryConnectionException;

	/**
	 * Boolean form of the same check, for callers that only need a yes or no.
	 */
	boolean isRepositoryValid(ArtifactRepository repository);

}
