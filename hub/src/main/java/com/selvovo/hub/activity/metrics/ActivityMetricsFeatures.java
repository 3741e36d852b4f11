/*
 * Holds two licensed feature constants for the activity metrics dashboard, a limited one and a
 * full one, each built from a feature ID, a display name and Void as its type argument.
 */
package com.selvovo.hub.activity.metrics;

import com.selvovo.hub.license.LicensedFeature;

public class ActivityMetricsFeatures {

	private static final String ACTIVITY_METRICS_DASHBOARD_FEATURE_ID = "com.selvovo.platform.activity.metrics.dashboard";
	private static final String ACTIVITY_METRICS_DASHBOARD_FULL_FEATURE_ID = "com.selvovo.platform.activity.metrics.dashboard.full";
	
	public static final LicensedFeature<Void> ACTIVITY_METRICS_DASHBOARD_LIMITED = LicensedFeature.create(
			ACTIVITY_METRICS_DASHBOARD_FEATURE_ID, "Activity Metrics Dashboard (Limited)", Void.class);
	public static final LicensedFeature<Void> ACTIVITY_METRICS_DASHBOARD_FULL = LicensedFeature.create(
			ACTIVITY_METRICS_DASHBOARD_FULL_FEATURE_ID, "Activity Metrics Dashboard (All Features)", Void.class);

	/**
	 * Private, so the class serves only as a holder of constants.
	 */
	private ActivityMetricsFeatures() {
	}
}
