/*
 * Holds two flag features whose Void data type means they carry no data. The private constructor
 * prevents instances of this constant holder.
 */
package com.selvovo.hub.license;

/**
 * The set of features that can be configured by license/configuration.
 * 
 */
public class LicensePermissionsFeatures {
	public static final LicensedFeature<Void> TROUBLESHOOTING_USER = LicensedFeature
			.create("com.selvovo.services.troubleshooting.user", "Troubleshooting User", Void.class);

	public static final LicensedFeature<Void> DISABLE_LICENSE_EDIT = LicensedFeature
			.create("com.selvovo.services.disable.license.edit", "Disable License Edit", Void.class);

	private LicensePermissionsFeatures() {
	}

}
