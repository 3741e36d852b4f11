/*
 * Stores ArtifactRepositoryFile entries through the shared configuration management service, keyed
 * by each entry's id, and finds the entry that matches a file on disk by its name.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.ArtifactRepositoryFileService;

import java.io.File;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultArtifactRepositoryFileService extends AbstractConfigurationService<String, ArtifactRepositoryFile>
		implements ArtifactRepositoryFileService {

	@Inject
	DefaultArtifactRepositoryFileService(ConfigurationManagementService configurationManagementService) {
		super(configurationManagementService, ArtifactRepositoryFile.class);
	}

	@Override
	protected String getId(ArtifactRepositoryFile artifactRepositoryFile) {
		return artifactRepositoryFile.getId();
	}

	@Override
	public Optional<ArtifactRepositoryFile> getArtifactRepositoryFile(File file) {
		// Matches when the file name contains the id anywhere, not when it is equal; for example,
		// id "a1" matches a file named "repo-a1.zip". When ids overlap, the first entry in list
		// order wins.
		return this.list().stream().filter(f -> file.getName().contains(f.getId())).findFirst();
	}
}
