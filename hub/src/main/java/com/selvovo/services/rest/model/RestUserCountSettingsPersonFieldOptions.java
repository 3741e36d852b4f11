/*
 * Two maps keyed by repository id: one holds person field names and the other holds field
 * retrieval error messages.
 */
package com.selvovo.services.rest.model;

import java.util.List;
import java.util.Map;

public class RestUserCountSettingsPersonFieldOptions {

	private final Map<String, List<String>> personFieldsByRepositoryId;
	private final Map<String, List<String>> fieldRetrieveErrorsByRepositoryId;

	/**
	 * Both maps are stored by reference, with no copy and no null check, so any later change the
	 * caller makes shows through the getters.
	 */
	public RestUserCountSettingsPersonFieldOptions(Map<String, List<String>> personFieldsByRepositoryId,
			Map<String, List<String>> fieldRetrieveErrorsByRepositoryId) {
		this.personFieldsByRepositoryId = personFieldsByRepositoryId;
		this.fieldRetrieveErrorsByRepositoryId = fieldRetrieveErrorsByRepositoryId;
	}

	public Map<String, List<String>> getPersonFieldsByRepositoryId() {
		return personFieldsByRepositoryId;
	}

	public Map<String, List<String>> getFieldRetrieveErrorsByRepositoryId() {
		return fieldRetrieveErrorsByRepositoryId;
	}
}
