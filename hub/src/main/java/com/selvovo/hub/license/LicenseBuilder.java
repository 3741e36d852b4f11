/*
 * Collects license fields, features and feature groups in mutable form, then turns them into a
 * License through create() or checks them through validate(). A new builder starts with a random
 * UUID id and the current time as its creation date; License.copy() fills one from an existing
 * license instead. Setters enforce only per-argument rules, and create() does not call validate(),
 * so a caller who needs a consistent license must validate first and inspect the returned status.
 * validate() gathers every problem into one ValidationStatus rather than stopping at the first.
 */
package com.selvovo.hub.license;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.internal.hub.license.LicenseEnabledFeature;
import com.selvovo.internal.hub.license.LicenseEnabledFeatureGroup;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A mutable license Builder
 */
public class LicenseBuilder {

	/**
	 * These defaults keep id and created non-null even if their setters are never called, and both
	 * setters reject null to keep it that way.
	 */
	private String id = UUID.randomUUID().toString();
	private Date created = new Date();
	@Nullable
	private LicenseType type;
	@Nullable
	private String issuer;
	@Nullable
	private String licensee;
	@Nullable
	private LocalDate expiryDate;
	@Nullable
	private LocalDate supportExpiryDate;
	@Nullable
	private String description;
	@Nullable
	private Integer maximumUsers;
	/**
	 * These final lists are mutated in place by the add methods. Duplicates are accepted here and
	 * only reported by validate.
	 */
	private final List<LicenseEnabledFeature> licensedFeatures = new ArrayList<LicenseEnabledFeature>();
	private final List<LicenseEnabledFeatureGroup> licensedFeatureGroups = new ArrayList<LicenseEnabledFeatureGroup>();

	LicenseBuilder() {
	}

	LicenseBuilder(License license) {
		Preconditions.checkNotNull(license);
		this.id = license.getId();
		this.type = license.getType();
		// getCreated already returns a copy, so this builder does not share the Date object with
		// the license.
		this.created = license.getCreated();
		this.issuer = license.getIssuer();
		this.licensee = license.getLicensee();
		this.expiryDate = license.getExpiryDate();
		this.supportExpiryDate = license.getSupportExpiryDate();
		this.description = license.getDescription();
		this.maximumUsers = license.getMaximumUsers();
		// Entries are copied into this builder's own lists, so adding features here leaves the
		// source license unchanged.
		this.licensedFeatures.addAll(license.getLicensedFeatures());
		this.licensedFeatureGroups.addAll(license.getLicensedFeatureGroups());
	}

	public LicenseBuilder id(String id) {
		this.id = checkId(id);
		return this;
	}

	public LicenseBuilder type(LicenseType type) {
		// Unlike the optional fields, type cannot be reset to null through this setter.
		this.type = Preconditions.checkNotNull(type, "Must provide type");
		return this;
	}

	public LicenseBuilder created(Date created) {
		this.created = Preconditions.checkNotNull(created, "Must provide created");
		return this;
	}

	public LicenseBuilder issuer(@Nullable String issuer) {
		this.issuer = issuer;
		return this;
	}

	public LicenseBuilder licensee(@Nullable String licensee) {
		this.licensee = licensee;
		return this;
	}

	public LicenseBuilder description(@Nullable String description) {
		this.description = description;
		return this;
	}

	public LicenseBuilder expiryDate(@Nullable LocalDate expiryDate) {
		this.expiryDate = expiryDate;
		return this;
	}

	public LicenseBuilder supportExpiryDate(@Nullable LocalDate supportExpiryDate) {
		this.supportExpiryDate = supportExpiryDate;
		return this;
	}

	public LicenseBuilder maximumUsers(@Nullable Integer maximumUsers) {
		this.maximumUsers = maximumUsers;
		return this;
	}

	public String getId() {
		return id;
	}

	@Nullable
	public LicenseType getType() {
		return type;
	}

	public Date getCreated() {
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
	public String getDescription() {
		return description;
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
	public Integer getMaximumUsers() {
		return maximumUsers;
	}

	/**
	 * Add a licensedFeature and data. The type of data should match the dataType of the feature.
	 *
	 * @param licensedFeature
	 *            the feature to add.
	 * @param data
	 *            must be assignable to the featureType. Must not be null if the feature dataType is not void. Must be
	 *            null if the feature dataType is void.
	 * @throws IllegalArgumentException
	 *             if data is not assignable to the given featureType
	 */
	public <T> LicenseBuilder addLicensedFeature(LicensedFeature<T> licensedFeature, @Nullable T data) {
		Preconditions.checkNotNull(licensedFeature, "Must provide a licensedFeature");
		// Void features act as flags and must carry no data. Every other feature requires non-null
		// data.
		if (licensedFeature.getDataType() == Void.class) {
			Preconditions.checkArgument(data == null, "Data must not be provided for licensedFeature of type void");
		} else {
			Preconditions.checkNotNull(data, "Must provide %s (%s) license data", licensedFeature.getLabel(),
					licensedFeature.getId());
		}
		if (data != null) {
			// The check uses the runtime class of data, so subclasses of the declared type are
			// accepted. This is what lets License.getLicensedFeatureData cast the value back
			// later.
			Preconditions.checkArgument(licensedFeature.getDataType().isAssignableFrom(data.getClass()),
					"%s (%s) data must be assignable to type %s", licensedFeature.getLabel(), licensedFeature.getId(),
					licensedFeature.getDataType().getSimpleName());
		}
		// Only the id, label and data are stored. The feature's restricted flag and data type are
		// not kept in the entry.
		licensedFeatures.add(new LicenseEnabledFeature(licensedFeature.getId(), licensedFeature.getLabel(), data));
		return this;
	}

	public LicenseBuilder addLicensedFeatureGroup(LicensedFeatureGroup licensedFeatureGroup) {
		Preconditions.checkNotNull(licensedFeatureGroup, "Must provide a licensedFeatureGroup");
		licensedFeatureGroups.add(
				new LicenseEnabledFeatureGroup(licensedFeatureGroup.getId(), licensedFeatureGroup.getLabel()));
		return this;
	}

	public ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();
		// Errors are appended in a fixed order: issuer, licensee, expiry, support expiry, type,
		// users, features, then groups.
		if (Strings.isNullOrEmpty(issuer)) {
			status.addError("Issuer must be specified.");
		}
		if (Strings.isNullOrEmpty(licensee)) {
			status.addError("Licensee must be specified.");
		}
		// The message shows the creation time as a local date in the system default time zone,
		// which matches how endOfDay reads expiry dates.
		if (expiryDateIsBeforeCreated()) {
			status.addError(MessageFormat.format("Expiry date must not be before {0}.",
					created.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()));
		}
		if (supportExpiryDateIsBeforeCreated()) {
			status.addError(MessageFormat.format("Support expiry date must not be before {0}.",
					created.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()));
		}
		validateType(status);
		validateUsers(status);
		validateLicensedFeatures(status);
		validateLicensedFeatureGroups(status);
		return status;
	}

	public License create() {
		return new License(this);
	}

	private boolean expiryDateIsBeforeCreated() {
		// An expiry on the same calendar day as creation is allowed. With expiry date D and
		// creation at any time on D, created is not after the start of D+1, so there is no error;
		// creation later than the start of D+1 is reported.
		return expiryDate != null && created.after(endOfDay(expiryDate));
	}

	private boolean supportExpiryDateIsBeforeCreated() {
		return supportExpiryDate != null && created.after(endOfDay(supportExpiryDate));
	}

	private Date endOfDay(LocalDate date) {
		// Returns the first instant of the next day in the system default zone, which serves as
		// the exclusive end of the given date.
		return Date.from(date.plusDays(1L).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private void validateLicensedFeatures(ValidationStatus status) {
		Set<String> featureIds = new HashSet<String>();
		for (LicenseEnabledFeature existingFeature : licensedFeatures) {
			// Set.add returns false for an id already seen, so each occurrence after the first
			// adds its own error; three copies of one feature give two errors.
			if (!featureIds.add(existingFeature.getLicensedFeatureId())) {
				status.addError(
						MessageFormat.format("Feature \"{0}\" ({1}) must not be specified more than once.",
								existingFeature.getLabel(), existingFeature.getLicensedFeatureId()));
			}
		}
	}

	private void validateLicensedFeatureGroups(ValidationStatus status) {
		Set<String> featureIds = new HashSet<String>();
		for (LicenseEnabledFeatureGroup existingFeatureGroup : licensedFeatureGroups) {
			if (!featureIds.add(existingFeatureGroup.getLicensedFeatureGroupId())) {
				status.addError(MessageFormat.format("Feature Group \"{0}\" ({1}) must not be specified more than once.",
						existingFeatureGroup.getLabel(), existingFeatureGroup.getLicensedFeatureGroupId()));
			}
		}
	}

	private void validateType(ValidationStatus status) {
		if (type != null) {
			// Perpetual licenses must not expire but need a support end date. Subscription and
			// trial licenses need an expiry date and leave support expiry optional.
			switch (type) {
			case PERPETUAL:
				if (getExpiryDate() != null) {
					status.addError("Cannot specify an expiry date for Perpetual licenses");
				}
				if (getSupportExpiryDate() == null) {
					status.addError("Must specify a support expiry date for Perpetual licenses");
				}
				break;
			case SUBSCRIPTION:
				if (getExpiryDate() == null) {
					status.addError("Must specify an expiry date for Subscription licenses");
				}
				break;
			case TRIAL:
				if (getExpiryDate() == null) {
					status.addError("Must specify an expiry date for Trial licenses");
				}
				break;
			// Reached only by a LicenseType constant not handled above.
			default:
				status.addError(MessageFormat.format("Unknown license type {0}", type));
				break;
			}
		} else {
			status.addError("LicenseType must be specified");
		}
	}

	private void validateUsers(ValidationStatus status) {
		if (maximumUsers != null) {
			// Zero is accepted as a maximum. Only negative values and a missing value are errors.
			if (maximumUsers < 0) {
				status.addError(
						MessageFormat.format("Invalid maximum users, got \"{0}\" but expected a non-negative integer",
								maximumUsers));
			}
		} else {
			status.addError("Maximum users must be specified");
		}
	}

	List<LicenseEnabledFeature> getLicensedFeatures() {
		// Returns an immutable snapshot, so a License built from it does not change when more
		// features are added afterwards.
		return ImmutableList.copyOf(licensedFeatures);
	}

	List<LicenseEnabledFeatureGroup> getLicensedFeatureGroups() {
		return ImmutableList.copyOf(licensedFeatureGroups);
	}

	private String checkId(String id) {
		Preconditions.checkNotNull(id, "Must provide an id");
		Preconditions.checkArgument(!id.isEmpty(), "id must not be empty");
		return id;
	}
}
