package com.selvovo.hub.repository;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.exceptions.NotFoundException;

/**
 * Settings configuration keyed by String, with lookups also offered by repository handle.
 */
public interface RepositorySettingsService extends ConfigurationService<String, RepositorySettings> {

	/**
	 * Unlike retrieveOrDefaults, this reports absent settings as NotFoundException instead of
	 * substituting defaults.
	 */
	public RepositorySettings retrieve(ArtifactRepositoryHandle repositoryHandle) throws NotFoundException,
			ConfigurationUnavailableException;

	/**
	 * retrieve or return defaults
	 * 
	 * @param repositoryHandle
	 *            the repository handle
	 * @return retrieved or default repositories settings
	 * @throws ConfigurationUnavailableException
	 *             repository cannot be accessed at the moment
	 */
	public RepositorySettings retrieveOrDefaults(ArtifactRepositoryHandle repositoryHandle)
			throws ConfigurationUnavailableException;

	/**
	 * Settings are validated before saving; invalid settings raise ValidationException.
	 */
	public void createOrUpdate(RepositorySettings settings) throws ValidationException, ConfigurationUnavailableException;

	// FIXME Move elsewhere??
	public boolean isRepositoryEnabled(ArtifactRepositoryHandle repositoryHandle);

}
