/*
 * Converts user-count settings between the service object and its REST model. Categorized person
 * fields live in a multimap keyed by repository on the service side and in a map of lists on the
 * REST side. Reconciliation overrides are copied field by field into lists, integration id lists
 * are passed through, and the optional start date becomes nullable.
 */
package com.selvovo.internal.services.rest.converters;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettings.CategorizedField;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;
import com.selvovo.services.rest.model.RestUserCountSettings;
import com.selvovo.services.rest.model.RestUserCountSettings.RestCategorizedField;
import com.selvovo.services.rest.model.RestUserCountSettings.RestPersonReconciliationOverride;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class UserCountSettingsConverter {

	public RestUserCountSettings toRest(UserCountSettings settings) {
		Map<String, List<RestCategorizedField>> categorizedFields = convertCategorizedFieldsToRest(settings);
		List<RestPersonReconciliationOverride> overrides = convertPersonOverridesToRest(settings);
		// An absent start date is sent as null.
		return new RestUserCountSettings(categorizedFields, settings.getExcludedIntegrationIds(),
				settings.getItsmIntegrationIds(), overrides, settings.getStartDate().orElse(null));
	}

	public UserCountSettings toService(RestUserCountSettings rest) {
		Multimap<String, CategorizedField> categorizedFields = convertCategorizedFieldToService(rest);
		List<PersonReconciliationOverride> overrides = convertPersonOverridesToService(rest);
		return UserCountSettings.builder()
				.categorizedPersonFieldsPerRepository(categorizedFields)
				.excludedIntegrationIds(rest.getExcludedIntegrationIds())
				.itsmIntegrationIds(rest.getItsmIntegrationIds())
				.personReconciliationOverrides(overrides)
				.startDate(rest.getStartDate())
				.create();
	}

	/**
	 * For example, repository "r1" holding fields a and b becomes one entry "r1" mapped to the
	 * list [a, b], in the multimap's order.
	 */
	private Map<String, List<RestCategorizedField>> convertCategorizedFieldsToRest(UserCountSettings settings) {
		// asMap groups the multimap values per key, so each repository appears once and toMap
		// never meets a duplicate key.
		return settings.getCategorizedPersonFieldsPerRepository().asMap().entrySet().stream()
				.collect(toMap(
						Map.Entry::getKey,
						e -> e.getValue().stream().map(f -> new RestCategorizedField(f.getFieldLabel(), f.getCategory()))
								.collect(toList())));
	}

	private List<RestPersonReconciliationOverride> convertPersonOverridesToRest(UserCountSettings settings) {
		// Each override keeps its four ids in the same order: handle repository id, handle id,
		// other handle repository id, other handle id.
		return settings.getPersonReconciliationOverrides().stream()
				.map(o -> new RestPersonReconciliationOverride(o.getHandleRepositoryId(), o.getHandleId(),
						o.getOtherHandleRepositoryId(), o.getOtherHandleId()))
				.collect(toList());
	}

	private Multimap<String, CategorizedField> convertCategorizedFieldToService(RestUserCountSettings settings) {
		// ArrayListMultimap keeps duplicates and list order per key. A REST entry with an empty
		// list adds nothing, so that repository key is absent after conversion and does not come
		// back in toRest.
		Multimap<String, CategorizedField> multimap = ArrayListMultimap.create();
		for (Map.Entry<String, List<RestCategorizedField>> entry : settings.getCategorizedPersonFieldsPerRepository()
				.entrySet()) {
			List<CategorizedField> categorizedFields = entry.getValue().stream()
					.map(f -> new CategorizedField(f.getFieldLabel(), f.getCategory())).collect(toList());
			multimap.putAll(entry.getKey(), categorizedFields);
		}
		return multimap;
	}

	private List<PersonReconciliationOverride> convertPersonOverridesToService(RestUserCountSettings settings) {
		return settings.getPersonReconciliationOverrides().stream()
				.map(o -> new PersonReconciliationOverride(o.getHandleRepositoryId(), o.getHandleId(),
						o.getOtherHandleRepositoryId(), o.getOtherHandleId()))
				.collect(toList());
	}

}
