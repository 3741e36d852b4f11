/*
 * Publishes the scripting license features as Spring beans. Each of the six methods returns one
 * existing ScriptingFeatures constant typed as LicensedFeature, so these constants can be injected
 * as LicensedFeature beans.
 */
package com.selvovo.internal.hub.scripting.license;

import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.scripting.license.ScriptingFeatures;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declares the scripting-specific licensed features as beans
 */
@Configuration
public class ScriptingFeaturesConfiguration {

    /**
     * Spring takes each bean's name from its method name.
     */
    @Bean
    LicensedFeature<?> httpClientApiFeature() {
        return ScriptingFeatures.HTTP_CLIENT_API;
    }

    @Bean
    LicensedFeature<?> payloadTranformationFeature() {
        return ScriptingFeatures.PAYLOAD_TRANSFORMATION_FEATURE;
    }

    @Bean
    LicensedFeature<?> personMappingFeature() {
        return ScriptingFeatures.PERSON_MAPPING_FEATURE;
    }

    @Bean
    LicensedFeature<?> plainKeyValueStoreFeature() {
        return ScriptingFeatures.PLAIN_KEY_VALUE_STORE_FEATURE;
    }

    @Bean
    LicensedFeature<?> stateTransitionFeature() {
        return ScriptingFeatures.STATE_TRANSITION_FEATURE;
    }

    @Bean
    LicensedFeature<?> valueTransformationFeature() {
        return ScriptingFeatures.VALUE_TRANSFORMATION_FEATURE;
    }
}
