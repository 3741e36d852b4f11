/*
 * Immutable user count settings, made of five parts. These are categorized person fields grouped
 * by repository key, excluded integration ids, ITSM integration ids, person reconciliation
 * overrides and a start date. Two nested value types describe the list entries. The constructor
 * stores every argument as given, with no null checks.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.person.settings.UserCountSettings.FieldCategory;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class RestUserCountSettings {

	/**
	 * Pairs a field label with its FieldCategory. Neither value is checked for null.
	 */
	public static class RestCategorizedField {
		private final String fieldLabel;
		private final FieldCategory category;

		public RestCategorizedField(String fieldLabel, FieldCategory category) {
			this.fieldLabel = fieldLabel;
			this.category = category;
		}

		public String getFieldLabel() {
			return fieldLabel;
		}

		public FieldCategory getCategory() {
			return category;
		}
	}

	/**
	 * Pairs two handles, each identified by a repository id and a handle id, for a reconciliation
	 * override. All four strings are stored unchecked.
	 */
	public static class RestPersonReconciliationOverride {
		private final String handleRepositoryId;
		private final String handleId;
		private final String otherHandleRepositoryId;
		private final String otherHandleId;

		public RestPersonReconciliationOverride(String handleRepositoryId, String handleId,
				String otherHandleRepositoryId, String otherHandleId) {
			this.handleRepositoryId = handleRepositoryId;
			this.handleId = handleId;
			this.otherHandleRepositoryId = otherHandleRepositoryId;
			this.otherHandleId = otherHandleId;
		}

		public String getHandleRepositoryId() {
			return handleRepositoryId;
		}

		public String getHandleId() {
			return handleId;
		}

		public String getOtherHandleRepositoryId() {
			return otherHandleRepositoryId;
		}

		public String getOtherHandleId() {
			return otherHandleId;
		}
	}

	/**
	 * Keyed by repository string. Each key maps to a list of categorized fields.
	 */
	private final Map<String, List<RestCategorizedField>> categorizedPersonFieldsPerRepository;
	private final List<String> excludedIntegrationIds;
	private final List<String> itsmIntegrationIds;
	private final List<RestPersonReconciliationOverride> personReconciliationOverrides;
	private final LocalDate startDate;

	/**
	 * The map and lists are stored by reference, not copied, so any later change the caller makes
	 * to them shows through the getters.
	 */
	public RestUserCountSettings(Map<String, List<RestCategorizedField>> categorizedPersonFieldsPerRepository,
			List<String> excludedIntegrationIds, List<String> itsmIntegrationIds,
			List<RestPersonReconciliationOverride> personReconciliationOverrides, LocalDate startDate) {
		this.categorizedPersonFieldsPerRepository = categorizedPersonFieldsPerRepository;
		this.excludedIntegrationIds = excludedIntegrationIds;
		this.itsmIntegrationIds = itsmIntegrationIds;
		this.personReconciliationOverrides = personReconciliationOverrides;
		this.startDate = startDate;
	}

	public Map<String, List<RestCategorizedField>> getCategorizedPersonFieldsPerRepository() {
		return categorizedPersonFieldsPerRepository;
	}

	public List<String> getExcludedIntegrationIds() {
		return excludedIntegrationIds;
	}

	public List<String> getItsmIntegrationIds() {
		return itsmIntegrationIds;
	}

	public List<RestPersonReconciliationOverride> getPersonReconciliationOverrides() {
		return personReconciliationOverrides;
	}

	public LocalDate getStartDate() {
		return startDate;
	}
}
