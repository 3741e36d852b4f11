/*
 * Holds the licensed feature that guards data access; the private constructor blocks any instance.
 */
package com.selvovo.hub.datastream.analytics.services;

import com.selvovo.hub.license.LicensedFeature;

public class DataFeatures {
	/**
	 * Feature guarding data access.
	 */
	public static final LicensedFeature<Void> DATA_FEATURE = LicensedFeature.create("com.selvovo.data", "Data",
			Void.class);

	private DataFeatures() {
	}
}
