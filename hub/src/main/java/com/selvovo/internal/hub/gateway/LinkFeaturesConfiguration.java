/*
 * Exposes the artifact creation, artifact update and REST collection features from LinkFeatures as
 * three separate Spring beans of type LicensedFeature.
 */
package com.selvovo.internal.hub.gateway;

import com.selvovo.hub.gateway.LinkFeatures;
import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LinkFeaturesConfiguration {
    /**
     * The bean named artifactContainerFeature holds ARTIFACT_CREATION_FEATURE.
     */
    @Bean
    LicensedFeature<?> artifactContainerFeature() {
        return LinkFeatures.ARTIFACT_CREATION_FEATURE;
    }

    @Bean
    LicensedFeature<?> artifactUpdateFeature() {
        return LinkFeatures.ARTIFACT_UPDATE_FEATURE;
    }

    @Bean
    LicensedFeature<?> restCollectionFeature() {
        return LinkFeatures.REST_COLLECTION_FEATURE;
    }

}
