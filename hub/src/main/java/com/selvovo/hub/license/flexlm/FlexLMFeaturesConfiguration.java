/*
 * Publishes the shared FLEX_LM_TOKEN constant as a Spring bean of type LicensedFeature, so each
 * lookup yields that same instance.
 */
package com.selvovo.hub.license.flexlm;

import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FlexLMFeaturesConfiguration {

    @Bean
    LicensedFeature<?> token() {
        return FlexLMFeatures.FLEX_LM_TOKEN;
    }

}
