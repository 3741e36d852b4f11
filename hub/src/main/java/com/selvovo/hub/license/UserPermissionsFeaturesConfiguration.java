/*
 * Registers two permission-related licensed features as Spring beans, so they join any injected
 * collection of LicensedFeature beans, such as the serializer's set.
 */
package com.selvovo.hub.license;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UserPermissionsFeaturesConfiguration {

	@Bean
	LicensedFeature<?> userPermissionsFeatures() {
		return LicensePermissionsFeatures.TROUBLESHOOTING_USER;
	}

	@Bean
	LicensedFeature<?> disableLicenseEditFeatures() {
		return LicensePermissionsFeatures.DISABLE_LICENSE_EDIT;
	}
}
