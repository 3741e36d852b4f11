/*
 * Registers with Spring a ConfigurationType that ties a fixed type id and display name to
 * RepositoryCollectionModelMapping configurations.
 */
package com.selvovo.internal.services.mapping.model;

import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.configuration.ConfigurationType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RepositoryCollectionModelMappingConfigurationTypeConfiguration {

	private static final String REPOSITORY_COLLECTION_MODEL_MAPPING_TYPE_ID = "com.selvovo.services.mapping.repositoryCollectionModelMapping";

	/**
	 * Exposed as a bean so the type can be injected wherever ConfigurationType beans are
	 * collected.
	 */
	@Bean
	public ConfigurationType repositoryCollectionModelMappingConfigurationType() {
		return ConfigurationType.create(REPOSITORY_COLLECTION_MODEL_MAPPING_TYPE_ID, "Repository Collection Model Mapping",
				RepositoryCollectionModelMapping.class);
	}
}
