package com.selvovo.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.exceptions.NotFoundException;

/**
 * Repositories are keyed by handle here, while retrieveById looks up by the plain id string.
 */
public interface ArtifactRepositoryRegistry extends ConfigurationService<ArtifactRepositoryHandle, ArtifactRepository> {

	/**
	 * Retrieve the {@link ArtifactRepository} for a given id.
	 *
	 * @param id
	 *            to match on.
	 * @return an {@link ArtifactRepository} which matches.
	 * @throws NotFoundException
	 *             if none match.
	 * @throws ConfigurationUnavailableException
	 *             if configuration has not loaded.
	 */
	public ArtifactRepository retrieveById(String id) throws NotFoundException, ConfigurationUnavailableException;

}
