/*
 * Serves activity metrics over HTTP under /api/activity-metrics through three endpoints: a
 * filtered time-bucket query, cumulative per-scenario and per-repository totals, and a flush
 * trigger. Query strings are turned into LocalDate and Optional values and passed to
 * ActivityMetricsController. The converters then map the controller's domain results to REST model
 * objects. Cumulative counts combine the controller's two sums with a single user-count list read
 * from PersonObservationStorageService, so both summary lists draw on the same user counts.
 */
package com.selvovo.internal.hub.activity.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.metrics.ActivityMetrics;
import com.selvovo.hub.activity.metrics.ActivityMetricsFlusher;
import com.selvovo.hub.activity.metrics.rest.model.RestActivityMetrics;
import com.selvovo.hub.activity.metrics.rest.model.RestCumulativeCounts;
import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.hub.person.UserCountMetric;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ActivityMetricsWebService.BASE_PATH)
public class ActivityMetricsWebService {

	public static final String BASE_PATH = "/api/activity-metrics";

	private final ActivityMetricsController controller;
	private final ActivityMetricsConverter activityMetricsConverter;
	private final IntegrationScenarioSummaryConverter integrationsScenarioSummaryConverter;
	private final RepositorySummaryConverter repositorySummaryConverter;
	/**
	 * Used here only by the flush endpoint. The query endpoints flush through the controller
	 * instead.
	 */
	private final ActivityMetricsFlusher metricsFlusher;
	
	private final PersonObservationStorageService personObservationStorageService;

	@Inject
	ActivityMetricsWebService(ActivityMetricsController controller, ActivityMetricsFlusher metricsFlusher,
			ActivityMetricsConverter activityMetricsConverter,
			IntegrationScenarioSummaryConverter integrationsScenarioSummaryConverter,
			RepositorySummaryConverter repositorySummaryConverter,
			PersonObservationStorageService personObservationStorageService) {
		super();
		this.controller = checkNotNull(controller);
		this.metricsFlusher = checkNotNull(metricsFlusher);
		this.activityMetricsConverter = checkNotNull(activityMetricsConverter);
		this.integrationsScenarioSummaryConverter = checkNotNull(integrationsScenarioSummaryConverter);
		this.repositorySummaryConverter = checkNotNull(repositorySummaryConverter);
		this.personObservationStorageService = checkNotNull(personObservationStorageService);
	}

	@GetMapping("/retrieve")
	public RestActivityMetrics retrieve(
			@RequestParam("startDate") String startDate,
			@RequestParam("endDate") String endDate,
			@RequestParam(name = "integrationScenarioId", required = false) @Nullable String integrationScenarioId,
			@RequestParam(name = "targetRepositoryId", required = false) @Nullable String targetRepositoryId,
			@RequestParam(name = "artifactModelId", required = false) @Nullable String artifactModelId) {
		// Both parameters default to required in Spring's binding, so a missing one is normally
		// rejected before this method runs. These checks also cover direct calls.
		Preconditions.checkNotNull(startDate, "Must provide a startDate query parameter");
		Preconditions.checkNotNull(endDate, "Must provide an endDate query parameter");
		// LocalDate.parse accepts only ISO-8601 dates in yyyy-MM-dd form; any other text throws
		// DateTimeParseException. An absent optional parameter arrives as null and becomes
		// Optional.empty, which leaves that criterion unset.
		ActivityMetrics counters = controller
				.retrieve(
						LocalDate.parse(startDate),
						LocalDate.parse(endDate),
						Optional.ofNullable(integrationScenarioId),
						Optional.ofNullable(targetRepositoryId),
						Optional.ofNullable(artifactModelId));
		return activityMetricsConverter.toRest(counters);
	}
	
	@GetMapping("/cumulative-counts")
	public RestCumulativeCounts cumulativeCounts() {
		// The user counts are read once here, and the same list is handed to both converters.
		List<UserCountMetric> userCountMetrics = personObservationStorageService.retrieveUserCountMetric();
		// The arguments are evaluated left to right: the scenario sum, with its flush, runs before
		// the repository sum, which flushes again. A single request therefore flushes twice.
		return new RestCumulativeCounts(
				integrationsScenarioSummaryConverter.toRest(controller.sumIntegrationScenarios(), userCountMetrics),
				repositorySummaryConverter.toRest(controller.sumTargetRepositories(), userCountMetrics));
	}

	/**
	 * Answers 204 No Content with an empty body. It lets a client push pending metrics without
	 * querying them.
	 */
	@PostMapping("/flush")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void flush() {
		metricsFlusher.flush();
	}
}
