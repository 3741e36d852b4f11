/*
 * Spring configuration that registers three ConfigurationType beans. Each bean binds a fixed type
 * id and display label to the class stored under that type: ArtifactRepository connections,
 * RepositorySettings, and ArtifactRepositoryFile.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.RepositorySettings;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactRepositoryConfigurationTypeConfiguration {

	/**
	 * Each id is used once below, as the identifier passed to ConfigurationType.create.
	 */
	private static final String REPOSITORY_CONFIGURATION_TYPE_ID = "com.selvovo.services.artifactrepository";
	private static final String REPOSITORY_SETTINGS_TYPE_ID = "com.selvovo.services.repositorySettings";
	private static final String REPOSITORY_FILE_TYPE_ID = "com.selvovo.services.artifactrepositoryfile";

	/**
	 * The name of each bean method is its Spring bean name, so renaming a method changes the name
	 * other beans can refer to it by.
	 */
	@Bean
	public ConfigurationType repositoryConnectionConfigurationType() {
		return ConfigurationType.create(REPOSITORY_CONFIGURATION_TYPE_ID, "Repository Connection",
				ArtifactRepository.class);
	}

	@Bean
	public ConfigurationType connectionSettingsConfigurationType() {
		return ConfigurationType.create(REPOSITORY_SETTINGS_TYPE_ID, "Connection Settings", RepositorySettings.class);
	}

	/**
	 * Registers ArtifactRepositoryFile under the file type id with the label Artifact Repository
	 * File.
	 */
	@Bean
	public ConfigurationType artifactRepositorySettingsConfigurationType() {
		return ConfigurationType.create(REPOSITORY_FILE_TYPE_ID, "Artifact Repository File",
				ArtifactRepositoryFile.class);
	}
}
