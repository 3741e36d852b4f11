/*
 * Exposes the connectors, connector-restrictions and license-all-licensable repository features as
 * Spring beans of type LicensedFeature, each returning the shared constant from
 * RepositoryFeatures.
 */
package com.selvovo.internal.hub.repository.license;

import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.repository.license.RepositoryFeatures;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RepositoryFeaturesConfiguration {

	@Bean
	LicensedFeature<?> connectorsFeatures() {
		return RepositoryFeatures.CONNECTORS;
	}

	@Bean
	LicensedFeature<?> restrictedConnectorsFeature() {
		return RepositoryFeatures.CONNECTOR_RESTRICTIONS;
	}

	@Bean
	LicensedFeature<?> licenseAllLicensableFeature() {
		return RepositoryFeatures.LICENSE_ALL_LICENSABLE;
	}

}
