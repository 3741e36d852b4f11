package com.selvovo.hub.repository;

import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;

import java.io.File;
import java.util.Optional;

/**
 * Files are keyed by their String id.
 */
public interface ArtifactRepositoryFileService extends ConfigurationService<String, ArtifactRepositoryFile> {

	/**
	 * Get an {@link ArtifactRepositoryFile} associated with the passed {@link File}, if one exists.
	 *
	 * @param file
	 *            to be looked up.
	 * @return {@link Optional#empty()} or an {@link ArtifactRepositoryFile}.
	 * @throws ConfigurationUnavailableException
	 */
	public Optional<ArtifactRepositoryFile> getArtifactRepositoryFile(File file)
			throws ConfigurationUnavailableException;

}
