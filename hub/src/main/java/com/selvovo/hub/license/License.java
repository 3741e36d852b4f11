/*
 * Holds one license's details in read-only form: dates, parties, user limit, and the features and
 * feature groups it enables. Instances come from LicenseBuilder.create, which hands the builder to
 * the constructor. copy() goes the other way, so validate() reuses the builder's rules instead of
 * repeating them. Construction does no validation, so a License may hold values that validate()
 * would reject. Feature and group lookups compare ids against the stored LicenseEnabledFeature and
 * LicenseEnabledFeatureGroup entries.
 */
package com.selvovo.hub.license;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.internal.hub.license.LicenseEnabledFeature;
import com.selvovo.internal.hub.license.LicenseEnabledFeatureGroup;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An Application license. This license does not validate itself.
 */
public class License {

	private final String id;
	@Nullable
	private final LicenseType type;
	private final Date created;
	@Nullable
	private final String issuer;
	@Nullable
	private final String licensee;
	@Nullable
	private final LocalDate expiryDate;
	@Nullable
	private final LocalDate supportExpiryDate;
	@Nullable
	private final String description;
	@Nullable
	private final Integer maximumUsers;
	@Nullable
	private final List<LicenseEnabledFeature> licensedFeatures;
	@Nullable
	private final List<LicenseEnabledFeatureGroup> licensedFeatureGroups;

	public static LicenseBuilder builder() {
		return new LicenseBuilder();
	}

	License(LicenseBuilder builder) {
		Preconditions.checkNotNull(builder);
		this.id = builder.getId();
		this.type = builder.getType();
		this.created = builder.getCreated();
		this.issuer = builder.getIssuer();
		this.licensee = builder.getLicensee();
		this.expiryDate = builder.getExpiryDate();
		this.supportExpiryDate = builder.getSupportExpiryDate();
		this.description = builder.getDescription();
		this.maximumUsers = builder.getMaximumUsers();
		// Feature lists are stored as immutable copies, so later changes to the builder do not
		// reach this license.
		this.licensedFeatures = ImmutableList.copyOf(builder.getLicensedFeatures());
		this.licensedFeatureGroups = ImmutableList.copyOf(builder.getLicensedFeatureGroups());
	}

	public String getId() {
		return id;
	}

	@Nullable
	public LicenseType getType() {
		return type;
	}

	public Date getCreated() {
		// Date is mutable, so each call returns a new copy and callers cannot alter the stored
		// creation time.
		return new Date(created.getTime());
	}

	@Nullable
	public String getIssuer() {
		return issuer;
	}

	@Nullable
	public String getLicensee() {
		return licensee;
	}

	@Nullable
	public LocalDate getExpiryDate() {
		return expiryDate;
	}

	@Nullable
	public LocalDate getSupportExpiryDate() {
		return supportExpiryDate;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public Integer getMaximumUsers() {
		return maximumUsers;
	}

	public ValidationStatus validate() {
		// Round-trips through a builder so the single rule set in LicenseBuilder.validate applies.
		// Problems are collected in the returned status; nothing is thrown for invalid data.
		return copy().validate();
	}

	public LicenseBuilder copy() {
		return new LicenseBuilder(this);
	}

	public boolean isExpired() {
		// A null expiry date means the license never expires. The comparison with today's date
		// from the system clock is strict, so a license whose expiry date is today still counts as
		// unexpired and becomes expired the following day.
		return expiryDate != null && expiryDate.isBefore(LocalDate.now());
	}

	public boolean isSupportExpired() {
		return supportExpiryDate != null && supportExpiryDate.isBefore(LocalDate.now());
	}

	public boolean hasLicensedFeature(LicensedFeature<?> licensedFeature) {
		return findFeature(licensedFeature) != null;
	}

	public boolean hasLicensedFeatureGroup(LicensedFeatureGroup licensedFeatureGroup) {
		return findLicenseEnabledFeatureGroup(licensedFeatureGroup) != null;
	}

	/**
	 * Find a feature with the specified id or return null
	 */
	@Nullable
	private LicenseEnabledFeature findFeature(LicensedFeature<?> licensedFeature) {
		Preconditions.checkNotNull(licensedFeature, "Must provide a licensedFeature");
		// Matches on id alone, not on data type, and returns the first hit. Duplicates can exist
		// because the builder accepts them and only validate reports them.
		return getLicensedFeatures().stream().filter(f -> f.getLicensedFeatureId().equals(licensedFeature.getId()))
				.findFirst().orElse(null);
	}

	/**
	 * Find a featureGroup with the specified id or return null
	 */
	@Nullable
	private LicenseEnabledFeatureGroup findLicenseEnabledFeatureGroup(LicensedFeatureGroup featureGroup) {
		Preconditions.checkNotNull(featureGroup, "Must provide a licensedFeatureGroup");
		return getLicensedFeatureGroups().stream()
				.filter(f -> f.getLicensedFeatureGroupId().equals(featureGroup.getId())).findFirst().orElse(null);
	}

	/**
	 * Get the data associated with a licensedFeature. This will be a typesafe Optional containing the data that was
	 * given when licensing.
	 * <p>
	 * This method may be used only when the specified licensedFeature is included in this license.
	 *
	 * @throws IllegalArgumentException
	 *             if the specified licensedFeature is not included in the license.
	 */
	public <T> Optional<T> getLicensedFeatureData(LicensedFeature<T> licensedFeature) {
		// The checks run in order: the feature must be present by id, then it must carry data (not
		// Void), and then the stored value is cast to the feature's data type. The cast throws
		// ClassCastException if the stored object has another type. A null stored value yields an
		// empty Optional.
		Preconditions.checkArgument(hasLicensedFeature(licensedFeature),
				"LicensedFeature %s is not included in this license", licensedFeature);
		Preconditions.checkArgument(!Void.class.equals(licensedFeature.getDataType()),
				"LicensedFeature %s does not have associated data", licensedFeature);
		LicenseEnabledFeature licenseLicensedFeature = Preconditions.checkNotNull(findFeature(licensedFeature));
		Object data = licenseLicensedFeature.getLicensedFeatureData();
		return Optional.ofNullable(licensedFeature.getDataType().cast(data));
	}

	List<LicenseEnabledFeature> getLicensedFeatures() {
		// Falls back to an empty list when the field is null, so callers can stream without a null
		// check.
		return MoreObjects.firstNonNull(licensedFeatures, ImmutableList.of());
	}

	List<LicenseEnabledFeatureGroup> getLicensedFeatureGroups() {
		return MoreObjects.firstNonNull(licensedFeatureGroups, ImmutableList.of());
	}

	@Override
	public String toString() {
		// Feature lists are left out and null fields are omitted, so only scalar values that are
		// set appear.
		return MoreObjects.toStringHelper(License.class).add("id", id).add("type", type).add("created", created)
				.add("issuer", issuer).add("licensee", licensee).add("expiryDate", expiryDate)
				.add("supportExpiryDate", supportExpiryDate).add("description", description)
				.add("maximumUsers", maximumUsers).omitNullValues().toString();
	}
}
