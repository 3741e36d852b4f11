/*
 * Registers a ConfigurationType Spring bean that ties the artifact model identifier and the label
 * "Model" to the ArtifactModel class.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.configuration.ConfigurationType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactModelConfigurationTypeConfiguration {
	private static final String ARTIFACT_MODEL_ID = "com.selvovo.services.artifact.artifactmodel";

	@Bean
	public ConfigurationType artifactModelConfigurationType() {
		return ConfigurationType.create(ARTIFACT_MODEL_ID, "Model", ArtifactModel.class);
	}
}
