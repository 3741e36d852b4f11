/*
 * Immutable data holder for the user count settings report: the outer object groups three lists,
 * one per section, and the nested types describe the entries in them. Configuration ids are paired
 * with human-readable labels through IdLabelPair, which is reused for integrations, for the
 * repositories of categorized fields and for the repositories of people. The constructor stores
 * the given lists as they are, and the getters return those same list references.
 */
package com.selvovo.hub.person.settings;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

import lombok.Builder;

public class UserCountSettingsJsonReport {
	private final List<IdLabelPair> requesterIntegrations;
	private final List<CategorizedField> categorizedFields;
	private final List<PersonOverride> personReconciliationOverrides;

	public UserCountSettingsJsonReport(List<IdLabelPair> requesterIntegrations,
			List<CategorizedField> categorizedFields, List<PersonOverride> personReconciliationOverrides) {
		this.requesterIntegrations = requesterIntegrations;
		this.categorizedFields = categorizedFields;
		this.personReconciliationOverrides = personReconciliationOverrides;
	}

	public List<IdLabelPair> getRequesterIntegrations() {
		return requesterIntegrations;
	}

	public List<CategorizedField> getCategorizedFields() {
		return categorizedFields;
	}

	public List<PersonOverride> getPersonReconciliationOverrides() {
		return personReconciliationOverrides;
	}

	/**
	 * Pairs a configuration id with its display label. The label is nullable because looking it up
	 * may fail. The id is non-null under the package's non-null default.
	 */
	public static class IdLabelPair {
		private final String id;
		@Nullable
		private final String label;

		public IdLabelPair(String id, @Nullable String label) {
			this.id = id;
			this.label = label;
		}

		public String getId() {
			return id;
		}

		@Nullable
		public String getLabel() {
			return label;
		}
	}

	/**
	 * Describes one categorized person field of a repository. The repository is kept as an id with
	 * its label, and the category is stored only as a label string.
	 */
	public static class CategorizedField {
		private final IdLabelPair repository;
		private final String fieldLabel;
		private final String fieldCategory;

		public CategorizedField(IdLabelPair repository, String fieldLabel, String fieldCategory) {
			this.repository = repository;
			this.fieldLabel = fieldLabel;
			this.fieldCategory = fieldCategory;
		}

		public IdLabelPair getRepository() {
			return repository;
		}

		public String getFieldLabel() {
			return fieldLabel;
		}

		public String getFieldCategory() {
			return fieldCategory;
		}
	}

	/**
	 * Holds the two sides of one reconciliation override, each as a Person.
	 */
	public static class PersonOverride {
		private final Person person;
		private final Person matchingPerson;

		public PersonOverride(Person person, Person matchingPerson) {
			this.person = person;
			this.matchingPerson = matchingPerson;
		}

		public Person getPerson() {
			return person;
		}

		public Person getMatchingPerson() {
			return matchingPerson;
		}
	}

	/**
	 * Lombok generates a builder whose terminal method is create() instead of build(). Every field
	 * defaults to null through Builder.Default, so any setter left uncalled leaves its field null.
	 * This is what happens when only an id and a repository are known.
	 */
	@Builder(buildMethodName = "create")
	public static class Person {
		@Nullable
		@Builder.Default
		private final String id = null;
		@Nullable
		@Builder.Default
		private final String displayName = null;
		@Nullable
		@Builder.Default
		private final String email = null;
		@Nullable
		@Builder.Default
		private final String firstName = null;
		@Nullable
		@Builder.Default
		private final String lastName = null;
		@Nullable
		@Builder.Default
		private final String username = null;
		@Nullable
		@Builder.Default
		private final IdLabelPair repository = null;

		@Nullable
		public String getId() {
			return id;
		}

		@Nullable
		public String getDisplayName() {
			return displayName;
		}

		@Nullable
		public String getEmail() {
			return email;
		}

		@Nullable
		public String getFirstName() {
			return firstName;
		}

		@Nullable
		public String getLastName() {
			return lastName;
		}

		@Nullable
		public String getUsername() {
			return username;
		}

		@Nullable
		public IdLabelPair getRepository() {
			return repository;
		}
	}
}
