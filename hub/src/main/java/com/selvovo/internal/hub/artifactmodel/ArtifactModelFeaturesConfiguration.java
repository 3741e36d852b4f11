/*
 * Exposes the CUSTOM_BUILT_IN_ARTIFACT_MODELS constant from ArtifactModelFeatures as a Spring bean
 * of type LicensedFeature.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.selvovo.hub.artifactmodel.ArtifactModelFeatures;
import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactModelFeaturesConfiguration {
	@Bean
	LicensedFeature<?> customBuiltInArtifactModels() {
		return ArtifactModelFeatures.CUSTOM_BUILT_IN_ARTIFACT_MODELS;
	}
}
