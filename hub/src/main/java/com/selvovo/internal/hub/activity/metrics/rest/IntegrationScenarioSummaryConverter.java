/*
 * Builds one RestIntegrationScenarioSummary for every scenario that IntegrationScenarioService
 * lists, whether or not any activity exists for it. For each integration id of a scenario, it
 * finds the matching ActivityCount, sums the matching user counts, and resolves the integration to
 * read its style id. Each lookup is a linear scan of the passed lists and is repeated for every
 * integration.
 */
package com.selvovo.internal.hub.activity.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.activity.metrics.ActivityCount;
import com.selvovo.hub.activity.metrics.rest.model.RestIntegrationScenarioSummary;
import com.selvovo.hub.activity.metrics.rest.model.RestIntegrationSummary;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.person.UserCountMetric;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationScenarioSummaryConverter {

	private final IntegrationScenarioService integrationScenarioService;
	private final IntegrationService integrationService;
	
	@Inject
	public IntegrationScenarioSummaryConverter(IntegrationScenarioService integrationScenarioService,
			IntegrationService integrationService) {
		super();
		this.integrationScenarioService = checkNotNull(integrationScenarioService);
		this.integrationService = checkNotNull(integrationService);
	}
	
	/**
	 * Output order follows integrationScenarioService.list(). Activity counts for integrations
	 * that belong to no listed scenario are dropped.
	 */
	public List<RestIntegrationScenarioSummary> toRest(List<ActivityCount> activityCounts, List<UserCountMetric> userCountMetrics) {
		checkNotNull(activityCounts);
		checkNotNull(userCountMetrics);
		List<IntegrationScenario> scenarios = integrationScenarioService.list();
		return scenarios
				.stream()
				.map(scenario -> toRestIntegrationScenarioSummary(scenario, activityCounts, userCountMetrics))
				.collect(Collectors.toList());
	}

	private RestIntegrationScenarioSummary toRestIntegrationScenarioSummary(IntegrationScenario scenario,
			List<ActivityCount> activityCounts, List<UserCountMetric> userCountMetrics) {
		List<RestIntegrationSummary> integrationSummaries = scenario
				.getIntegrationIds()
				.stream()
				.map(integrationId -> toIntegrationSummary(integrationId, activityCounts, userCountMetrics))
				.collect(Collectors.toList());
		return new RestIntegrationScenarioSummary(scenario.getId(), scenario.getName(), integrationSummaries);
	}

	private RestIntegrationSummary toIntegrationSummary(String integrationId, List<ActivityCount> activityCounts, List<UserCountMetric> userCountMetrics) {
		// An integration with no recorded activity gets a zero count whose participant id is the
		// integration id. Either way, the retrieve below resolves the same integration.
		ActivityCount activityCount = getActivityCount(integrationId, activityCounts);
		int userCount = getUserCount(integrationId, userCountMetrics);
		Integration integration = integrationService.retrieve(activityCount.getActivityParticipantId());
		return new RestIntegrationSummary(integration.getIntegrationStyle().getId(), activityCount.getArtifactsCreated(), activityCount.getArtifactsUpdated(), userCount);
	}

	/**
	 * Sums every entry whose integration id matches, so several entries for one integration add
	 * up; no match gives 0. Example: entries of 3 and 4 users for the same id give 7.
	 */
	private int getUserCount(String integrationId, List<UserCountMetric> userCountMetrics) {
		return userCountMetrics
				.stream()
				.filter(userCountMetric -> userCountMetric.getIntegrationId().equals(integrationId))
				.mapToInt(userCountMetric -> userCountMetric.getUserCount())
				.sum();
	}

	/**
	 * The first match wins. The zero default is built by orElse even when a match exists.
	 */
	private ActivityCount getActivityCount(String integrationId, List<ActivityCount> activityCounts) {
		return activityCounts
				.stream()
				.filter(count -> count.getActivityParticipantId().equals(integrationId))
				.findFirst()
				.orElse(ActivityCount.create(integrationId, 0, 0));
	}
}
