/*
 * Declares the license configuration type (a fixed id, the label "License" and LicenseModel as
 * model class) as a constant and publishes that same instance as a Spring bean, so static and
 * injected users share one object.
 */
package com.selvovo.hub.license;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.internal.hub.license.LicenseModel;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LicenseConfigurationTypeConfiguration {

	private static final String LICENSE_TYPE_ID = "com.selvovo.services.license";
	public static final ConfigurationType LICENSE_CONFIGURATION_TYPE = ConfigurationType.create(LICENSE_TYPE_ID,
			"License", LicenseModel.class);

	@Bean
	public ConfigurationType licenseConfigurationType() {
		return LICENSE_CONFIGURATION_TYPE;
	}
}
