/*
 * Integration scenario name together with its integration ids and an exists flag, all set once in
 * the constructor.
 */
package com.selvovo.services.rest.model;

import java.util.List;

public class RestUserCountSettingsIntegrationOption {

	private final String integrationScenarioName;
	private final List<String> integrationIds;
	/**
	 * Not final, but the class has no setter, so the flag keeps its constructor value. The
	 * integrationIds list is kept by reference.
	 */
	private boolean exists;

	public RestUserCountSettingsIntegrationOption(String integrationScenarioName, List<String> integrationIds,
			boolean exists) {
		this.integrationScenarioName = integrationScenarioName;
		this.integrationIds = integrationIds;
		this.exists = exists;
	}

	public String getIntegrationScenarioName() {
		return integrationScenarioName;
	}

	public List<String> getIntegrationIds() {
		return integrationIds;
	}

	public boolean isExists() {
		return exists;
	}
}
