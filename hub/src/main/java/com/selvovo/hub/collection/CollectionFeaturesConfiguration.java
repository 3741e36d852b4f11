/*
 * Registers the artifact joints licensed feature as a Spring bean, exposing the shared
 * CollectionFeatures constant.
 */
package com.selvovo.hub.collection;

import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CollectionFeaturesConfiguration {

	@Bean
	LicensedFeature<?> artifactJoints() {
		return CollectionFeatures.ARTIFACT_JOINTS;
	}
}
