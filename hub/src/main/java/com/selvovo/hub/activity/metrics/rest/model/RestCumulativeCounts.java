/*
 * Response body of the cumulative-counts endpoint. It pairs one summary per listed integration
 * scenario with one summary per registered artifact repository. Both lists are kept as passed in.
 */
package com.selvovo.hub.activity.metrics.rest.model;

import java.util.List;

public class RestCumulativeCounts {

	private final List<RestIntegrationScenarioSummary> integrationScenarioSummaries;
	private final List<RestRepositorySummary> repositorySummaries;
	
	public RestCumulativeCounts(List<RestIntegrationScenarioSummary> integrationScenarioSummaries,
			List<RestRepositorySummary> repositorySummaries) {
		super();
		this.integrationScenarioSummaries = integrationScenarioSummaries;
		this.repositorySummaries = repositorySummaries;
	}
	
	public List<RestIntegrationScenarioSummary> getIntegrationScenarioSummaries() {
		return integrationScenarioSummaries;
	}
	
	public List<RestRepositorySummary> getRepositorySummaries() {
		return repositorySummaries;
	}
}
