/*
 * Exposes the endpoint restrictions licensed feature, IntegrationFeatures.ENDPOINT_RESTRICTIONS,
 * as a Spring bean of type LicensedFeature.
 */
package com.selvovo.internal.hub.integration.license;

import com.selvovo.hub.integration.license.IntegrationFeatures;
import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class IntegrationFeaturesConfiguration {
	@Bean
	LicensedFeature<?> endpointRestrictions() {
		return IntegrationFeatures.ENDPOINT_RESTRICTIONS;
	}
}
