/*
 * Immutable value holding a feature id and a label, both checked non-null at construction, plus
 * data that alone may be null.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a LicensedFeature enabled by a license, with optional data
 */
public class LicenseEnabledFeature {

	private final String licensedFeatureId;

	private final String label;

	/**
	 * Null when the feature carries no data; it is typed as Object so that any feature's data type
	 * fits.
	 */
	@Nullable
	private final Object licensedFeatureData;

	public LicenseEnabledFeature(String licensedFeatureId, String label, @Nullable Object licensedFeatureData) {
		this.licensedFeatureId = checkNotNull(licensedFeatureId);
		this.label = checkNotNull(label);
		this.licensedFeatureData = licensedFeatureData;
	}

	public String getLicensedFeatureId() {
		return licensedFeatureId;
	}

	public String getLabel() {
		return label;
	}

	@Nullable
	public Object getLicensedFeatureData() {
		return licensedFeatureData;
	}
}
