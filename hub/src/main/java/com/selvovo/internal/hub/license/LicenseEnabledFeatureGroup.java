/*
 * Immutable value for a group enabled by a license, holding an id and a label, both rejected if
 * null; unlike LicenseEnabledFeature, it carries no data.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Represents a LicensedFeatureGroup enabled by a license
 */
public class LicenseEnabledFeatureGroup {

	private final String licensedFeatureGroupId;

	private final String label;

	public LicenseEnabledFeatureGroup(String licensedFeatureGroupId, String label) {
		this.licensedFeatureGroupId = checkNotNull(licensedFeatureGroupId);
		this.label = checkNotNull(label);
	}

	public String getLicensedFeatureGroupId() {
		return licensedFeatureGroupId;
	}

	public String getLabel() {
		return label;
	}
}
