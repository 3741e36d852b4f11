package com.selvovo.hub.license;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Immutable set of data associated with a enabled feature which can be put into a {@link License}.
 */
public class LicensedFeatureGroup {

	private final String id;
	private final String label;
	private final List<LicensedFeature<?>> licensedFeatures;
	private final Map<LicensedFeature<?>, Object> featureData;

	public static LicensedFeatureGroupBuilder builder(String id, String label) {
		Preconditions.checkNotNull(id, "Must provide an id");
		Preconditions.checkArgument(!id.isEmpty(), "Must provide a non-empty id");
		Preconditions.checkNotNull(label, "Must provide a label");
		Preconditions.checkArgument(!label.isEmpty(), "Must provide a non-empty label");
		return new LicensedFeatureGroupBuilder(id, label);
	}

	LicensedFeatureGroup(String id, String label, List<LicensedFeature<?>> licensedFeatures,
			Map<LicensedFeature<?>, Object> featureData) {
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.label = Preconditions.checkNotNull(label, "Must provide a label");
		// Copying into ImmutableList and ImmutableMap makes the group immutable. Those copies also
		// reject null elements, keys and values.
		this.licensedFeatures = ImmutableList
				.copyOf(Preconditions.checkNotNull(licensedFeatures, "Must provide licensedFeatures"));
		this.featureData = ImmutableMap.copyOf(Preconditions.checkNotNull(featureData, "Must provide featureData"));
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public List<LicensedFeature<?>> getLicensedFeatures() {
		return licensedFeatures;
	}

	/**
	 * Get the data associated with the specified licensedFeature as part of this feature group.
	 *
	 * @param licensedFeature
	 *            the specified licensed feature
	 * @return an Optional containing the data
	 * @throws IllegalArgumentException
	 *             if this feature does not contain the specified licensedFeature, or if the specified licensedFeature
	 *             does not contain associated data.
	 */
	public <T> Optional<T> getFeatureData(LicensedFeature<T> licensedFeature) {
		Preconditions.checkNotNull(licensedFeature, "Must provide a licensedFeature");
		// Membership is checked with equals, which compares id and data type. The data lookup
		// below matches by id alone.
		Preconditions.checkArgument(licensedFeatures.contains(licensedFeature),
				"LicensedFeature %s is not included in this feature group", licensedFeature);
		Preconditions.checkArgument(!Void.class.equals(licensedFeature.getDataType()),
				"LicensedFeature %s does not have associated data", licensedFeature);
		// If no data was stored for the feature, an empty Optional is returned. If the stored
		// value has the wrong type, the cast throws ClassCastException.
		return featureData.entrySet().stream().filter(e -> e.getKey().getId().equals(licensedFeature.getId()))
				.findFirst().map(Map.Entry::getValue).map(d -> licensedFeature.getDataType().cast(d));
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(LicensedFeatureGroup.class).add("id", id).add("label", label).toString();
	}
}
