package com.selvovo.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A builder to produce {@link LicensedFeatureGroup}
 */
public class LicensedFeatureGroupBuilder {

	/**
	 * Group identifier and display label, both checked non-null at construction.
	 */
	private final String id;
	private final String label;
	/**
	 * A set, so adding the same feature twice without data keeps one entry.
	 */
	private final Set<LicensedFeature<?>> licensedFeatures;
	private final Map<LicensedFeature<?>, Object> featureData;

	/**
	 * Package-private, so builders are created only from within this package.
	 */
	LicensedFeatureGroupBuilder(String id, String label) {
		this.id = checkNotNull(id);
		this.label = checkNotNull(label);
		this.licensedFeatures = new HashSet<>();
		this.featureData = new HashMap<>();
	}

	/**
	 * Add a feature without specific data to this group
	 * 
	 * @param licensedFeature
	 */
	public LicensedFeatureGroupBuilder licenseFeature(LicensedFeature<Void> licensedFeature) {
		checkFeature(licensedFeature);

		licensedFeatures.add(licensedFeature);

		return this;
	}

	/**
	 * Add a feature along with feature-specific data
	 * 
	 * @param licensedFeature
	 * @param data
	 */
	public <T> LicensedFeatureGroupBuilder licenseFeature(LicensedFeature<T> licensedFeature, T data) {
		// The feature is checked before the data, so a null feature is reported first.
		checkFeature(licensedFeature);
		checkData(licensedFeature, data);

		// Add to the set only after both checks pass, so a rejected call leaves the builder
		// unchanged.
		licensedFeatures.add(licensedFeature);
		featureData.put(licensedFeature, data);

		return this;
	}

	/**
	 * Create a preconfigured {@link LicensedFeatureGroup} based on the features/data defined on this builder
	 * 
	 * @return LicensedFeatureGroup
	 */
	public LicensedFeatureGroup create() {
		// The feature set is copied into an immutable list, with iteration order set by the
		// HashSet. The data map is passed as it stands.
		return new LicensedFeatureGroup(id, label, ImmutableList.copyOf(licensedFeatures), featureData);
	}

	private void checkData(LicensedFeature<?> licensedFeature, Object data) {
		checkNotNull(data, "Must provide data");
		// A feature that was already added, with or without data, is rejected here. This keeps at
		// most one data value per feature.
		checkState(!licensedFeatures.contains(licensedFeature), "Can only license a single licensedFeature with data once");
	}

	private void checkFeature(LicensedFeature<?> licensedFeature) {
		checkNotNull(licensedFeature, "Must provide a licensedFeature");
	}

}
