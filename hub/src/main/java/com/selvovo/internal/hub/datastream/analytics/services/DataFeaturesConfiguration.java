/*
 * Registers the data stream's licensed feature as a Spring bean. It is the same feature constant
 * the integration style is created with.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.selvovo.hub.datastream.analytics.services.DataFeatures;
import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataFeaturesConfiguration {

	@Bean
	LicensedFeature<?> dataFeature() {
		return DataFeatures.DATA_FEATURE;
	}

}
