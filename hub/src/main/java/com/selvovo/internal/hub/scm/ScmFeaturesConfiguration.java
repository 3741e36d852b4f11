/*
 * Registers the outbound-only collection feature and the SCM commit integration feature as
 * LicensedFeature beans, returning the shared constants so every injection point sees the same
 * instances.
 */
package com.selvovo.internal.hub.scm;

import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.scm.ScmFeatures;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ScmFeaturesConfiguration {
    @Bean
    LicensedFeature<?> outboundColletion() {
        return ScmFeatures.OUTBOUND_COLLECTION;
    }

    @Bean
    LicensedFeature<?> scmIntegrationFeature() {
        return ScmFeatures.SCM_INTEGRATION_FEATURE;
    }

}
