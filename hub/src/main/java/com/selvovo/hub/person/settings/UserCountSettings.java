/*
 * Holds the user-count settings: categorized person fields under string keys, lists of excluded
 * and ITSM integration ids, reconciliation overrides that pair two handles, and an optional start
 * date. Objects are made only through the Lombok builder, whose build method is named create. The
 * builder starts each collection empty, and the constructor stores immutable copies, so later
 * changes to the inputs do not reach a built object. toBuilder lets a caller derive a modified
 * copy from an existing object.
 */
package com.selvovo.hub.person.settings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.hub.configuration.annotations.Label;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

@Getter
public class UserCountSettings {
	private final Multimap<String, CategorizedField> categorizedPersonFieldsPerRepository;

	private final List<String> excludedIntegrationIds;

	private final List<String> itsmIntegrationIds;

	private final List<PersonReconciliationOverride> personReconciliationOverrides;

	@Nullable
	private final LocalDate startDate;

	public Optional<LocalDate> getStartDate() {
		return Optional.ofNullable(startDate);
	}

	/**
	 * Constant display label for this settings type.
	 */
	@Label
	public String getLabel() {
		return "User Count Settings";
	}

	@Builder(toBuilder = true, buildMethodName = "create")
	private UserCountSettings(@NonNull Multimap<String, CategorizedField> categorizedPersonFieldsPerRepository,
							  @NonNull List<String> excludedIntegrationIds, @NonNull List<String> itsmIntegrationIds,
							  @NonNull List<PersonReconciliationOverride> personReconciliationOverrides,
							  @Nullable LocalDate startDate) {
		this.categorizedPersonFieldsPerRepository = ImmutableMultimap.copyOf(categorizedPersonFieldsPerRepository);
		this.excludedIntegrationIds = ImmutableList.copyOf(excludedIntegrationIds);
		this.itsmIntegrationIds = ImmutableList.copyOf(itsmIntegrationIds);
		this.personReconciliationOverrides = ImmutableList.copyOf(personReconciliationOverrides);
		this.startDate = startDate;
	}

	// Defaults to empty collections and stores immutable copies of the given ones
	public static class UserCountSettingsBuilder {
		private Multimap<String, CategorizedField> categorizedPersonFieldsPerRepository = ImmutableMultimap.of();
		private List<String> excludedIntegrationIds = ImmutableList.of();
		private List<String> itsmIntegrationIds = ImmutableList.of();
		private List<PersonReconciliationOverride> personReconciliationOverrides = ImmutableList.of();

		public UserCountSettingsBuilder categorizedPersonFieldsPerRepository(
				@NonNull Multimap<String, CategorizedField> categorizedFieldsPerRepository) {
			// The parameter name differs from the field, so this assignment needs no this
			// qualifier.
			categorizedPersonFieldsPerRepository = ImmutableMultimap.copyOf(categorizedFieldsPerRepository);
			return this;
		}

		public UserCountSettingsBuilder excludedIntegrationIds(@NonNull List<String> excludedIntegrationIds) {
			this.excludedIntegrationIds = ImmutableList.copyOf(excludedIntegrationIds);
			return this;
		}

		public UserCountSettingsBuilder itsmIntegrationIds(@NonNull List<String> itsmIntegrationIds) {
			this.itsmIntegrationIds = ImmutableList.copyOf(itsmIntegrationIds);
			return this;
		}

		public UserCountSettingsBuilder personReconciliationOverrides(
				@NonNull List<PersonReconciliationOverride> personReconciliationOverrides) {
			this.personReconciliationOverrides = ImmutableList.copyOf(personReconciliationOverrides);
			return this;
		}
	}

	/**
	 * Equality and hashing cover both the label and the category, so two fields with the same
	 * label and category count as equal. The generated constructor rejects null for either value.
	 */
	@Getter
	@AllArgsConstructor
	@EqualsAndHashCode
	public static class CategorizedField {
		@NonNull
		private String fieldLabel;
		@NonNull
		private FieldCategory category;
	}

	/**
	 * Names two handles, each given by a repository id and a handle id. Equality compares all four
	 * values in order, so swapping the two handles gives an unequal override.
	 */
	@Getter
	@AllArgsConstructor
	@EqualsAndHashCode
	public static class PersonReconciliationOverride {
		@NonNull
		private String handleRepositoryId;
		@NonNull
		private String handleId;
		@NonNull
		private String otherHandleRepositoryId;
		@NonNull
		private String otherHandleId;
	}

	/**
	 * Each category carries a readable label, exposed through getLabel.
	 */
	public enum FieldCategory {
		WATCHER("Watcher"),
		REQUESTER("Requester");

		@Getter
		private final String label;

		FieldCategory(String label) {
			this.label = label;
		}
	}
}
