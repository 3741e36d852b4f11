/*
 * Gathers activity metrics for the web layer from ActivityMetricsService. Every public query calls
 * the flusher before it reads. A template filter holds the date range and the optional repository
 * and model criteria. When a scenario id is given, the template is copied once per integration of
 * that scenario, and the counters from all of those filters are concatenated into one
 * ActivityMetrics. The two sum methods return per-participant totals, which the summary converters
 * match by id.
 */
package com.selvovo.internal.hub.activity.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.metrics.ActivityCount;
import com.selvovo.hub.activity.metrics.ActivityMetrics;
import com.selvovo.hub.activity.metrics.ActivityMetricsFilter;
import com.selvovo.hub.activity.metrics.ActivityMetricsFilterBuilder;
import com.selvovo.hub.activity.metrics.ActivityMetricsFlusher;
import com.selvovo.hub.activity.metrics.ActivityMetricsService;
import com.selvovo.hub.activity.metrics.ActivityParticipant;
import com.selvovo.hub.activity.metrics.ActivityTimeBucketCounter;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ActivityMetricsController {

	private final ActivityMetricsService activityMetricsService;
	private final IntegrationScenarioService integrationScenarioService;
	private final ActivityMetricsFlusher flusher;

	@Inject
	public ActivityMetricsController(ActivityMetricsService activityMetricsService,
			IntegrationScenarioService integrationScenarioService, ActivityMetricsFlusher flusher) {
		super();
		this.activityMetricsService = checkNotNull(activityMetricsService);
		this.integrationScenarioService = checkNotNull(integrationScenarioService);
		this.flusher = checkNotNull(flusher);
	}

	public ActivityMetrics retrieve(LocalDate startDate, LocalDate endDate, Optional<String> integrationScenarioId,
			Optional<String> targetRepositoryId, Optional<String> artifactModelId) {
		// Runs before the service is read, so whatever the flusher holds is pushed first.
		flusher.flush();

		ActivityMetricsFilter templateFilter = createTemplateFilter(startDate, endDate, targetRepositoryId,
				artifactModelId);

		List<ActivityMetricsFilter> filters = createFilters(integrationScenarioId, templateFilter);
		return retrieve(filters);
	}

	/**
	 * Per-integration totals, with no date or other filter, returned as ActivityCount entries
	 * keyed by participant id.
	 */
	public List<ActivityCount> sumIntegrationScenarios() {
		flusher.flush();
		return activityMetricsService.sum(ActivityParticipant.INTEGRATION);
	}

	/**
	 * Per-repository totals, also with no filter, keyed by repository id.
	 */
	public List<ActivityCount> sumTargetRepositories() {
		flusher.flush();
		return activityMetricsService.sum(ActivityParticipant.TARGET_REPOSITORY);
	}

	private ActivityMetricsFilter createTemplateFilter(LocalDate startDate, LocalDate endDate, Optional<String> targetRepositoryId,
			Optional<String> artifactModelId) {

		ActivityMetricsFilterBuilder builder = ActivityMetricsFilter.builder().startDate(startDate).endDate(endDate);
		// An absent optional leaves the builder's criterion untouched, so only the supplied
		// criteria are set.
		targetRepositoryId.ifPresent(id -> builder.targetRepositoryId(id));
		artifactModelId.ifPresent(id -> builder.artifactModelId(id));
		return builder.create();
	}

	private List<ActivityMetricsFilter> createFilters(Optional<String> integrationScenarioId,
			ActivityMetricsFilter templateFilter) {
		// With no scenario id there is a single filter, the template itself. With a scenario id
		// there is one filter per integration. Example: a scenario with integrations a and b gives
		// two filters, each with the same dates plus integrationId a or b.
		return integrationScenarioId
				.map(id -> createIntegrationFilters(id, templateFilter))
				.orElse(ImmutableList.of(templateFilter));
	}

	private List<ActivityMetricsFilter> createIntegrationFilters(String integrationScenarioId,
			ActivityMetricsFilter templateFilter) {
		// A scenario with no integration ids yields an empty filter list. retrieve then returns
		// metrics with no counters instead of falling back to the template.
		IntegrationScenario scenario = integrationScenarioService.retrieve(integrationScenarioId);
		return scenario
				.getIntegrationIds()
				.stream()
				.map(integrationId -> templateFilter.copy().integrationId(integrationId).create())
				.collect(Collectors.toList());
	}

	private ActivityMetrics retrieve(List<ActivityMetricsFilter> filters) {
		// One service call per filter. The counters from all calls are concatenated in filter
		// order before ActivityMetrics.create is called.
		List<ActivityTimeBucketCounter> counters = filters
				.stream()
				.flatMap(filter -> activityMetricsService.retrieve(filter).getCounters().stream())
				.collect(Collectors.toList());
		return ActivityMetrics.create(counters);
	}
}
