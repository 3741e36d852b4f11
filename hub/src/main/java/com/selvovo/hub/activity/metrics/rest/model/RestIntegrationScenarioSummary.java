/*
 * Totals for one integration scenario: its id, its name, and one integration summary for each of
 * its integration ids. The summaries follow the order of the scenario's integration ids.
 */
package com.selvovo.hub.activity.metrics.rest.model;

import java.util.List;

public class RestIntegrationScenarioSummary {

	private final String id;
	private final String name;
	private final List<RestIntegrationSummary> integrationSummaries;

	
	public RestIntegrationScenarioSummary(String id, String name, List<RestIntegrationSummary> integrationSummaries) {
		super();
		this.id = id;
		this.name = name;
		this.integrationSummaries = integrationSummaries;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<RestIntegrationSummary> getIntegrationSummaries() {
		return integrationSummaries;
	}
}
