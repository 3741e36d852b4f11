/*
 * Builds a usage overview snapshot for a given day. It first flushes activity metrics, then
 * fetches the per-window user count metrics once and shares them between the two per-entity
 * passes. It assembles the hub version, the instance type label, hub-wide create, update and total
 * activity with an hours-saved estimate, one detail entry per integration and one per registered
 * repository. Every windowed figure is a UsageOverviewHistory whose constructor calls a
 * month-count function once for each window in UsageOverviewHistory.TIME_WINDOWS. Most of those
 * functions query the activity metrics service over the span from now minus that many months up to
 * now. Repository entries are computed on a parallel stream, and the shared user metrics map is
 * only read.
 */
package com.selvovo.hub.activity.metrics.usage;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.hub.activity.metrics.ActivityMetrics;
import com.selvovo.hub.activity.metrics.ActivityMetricsFilter;
import com.selvovo.hub.activity.metrics.ActivityMetricsFlusher;
import com.selvovo.hub.activity.metrics.ActivityMetricsService;
import com.selvovo.hub.activity.metrics.ActivityTimeBucketCounter;
import com.selvovo.hub.activity.metrics.usage.report.UsageOverviewIntegrationStats;
import com.selvovo.hub.activity.metrics.usage.report.UsageOverviewRepositoryStats;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.hub.person.UserCountMetric;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsFields;
import com.selvovo.hub.settings.HubSettingsService;
import com.selvovo.hub.version.HubVersion;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Spring creates one instance and injects all twelve collaborators through the constructor below.
 * The collector keeps no mutable state of its own, so collect can be called again for another day.
 */
@Component
public class UsageOverviewCollector {
	
	/**
	 * Fixed lower bound used only by computeTotalCreatedCount and computeTotalUpdatedCount for
	 * their all-time totals. Every windowed figure starts at now minus the window's months
	 * instead.
	 */
	public static final LocalDate START_DATE = LocalDate.of(2017, 1, 1);
	
	private final ArtifactRepositoryRegistry repositoryRegistry;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final IntegrationService integrationService;
	private final IntegrationScenarioService integrationScenarioService;
	private final CollectionService collectionService;

	private final PersonObservationStorageService personObservationStorageService;
	private final HubSettingsService settingsService;
	private final HubVersion version;
	private final ActivityMetricsService metricsService;
	private final ActivityMetricsFlusher metricsFlusher;
	private final UsageOverviewRouteCollector routeCollector;
	private final UsageOverviewProjectAndTypeCounter projectAndTypeCounter;
	
	/**
	 * The flush comes first so that every metrics query below runs after it. The user count map is
	 * built once here and handed to both the integration and the repository pass, rather than
	 * being queried per entity. The UsageOverview arguments go in the order version, environment,
	 * totals, integrations, repositories.
	 */
	public UsageOverview collect(LocalDate now) {
		metricsFlusher.flush();
		Map<Long, List<UserCountMetric>> userCountMetrics = getUserCountMetrics(now);
		return new UsageOverview(
				getVersion(), 
				getEnvironment(), 
				computeTotalActivityMetrics(now), 
				computeIntegrations(now, userCountMetrics),
				computeRepositories(now, userCountMetrics));
	}
	
	/**
	 * Keys the map by each window length in UsageOverviewHistory.TIME_WINDOWS; each value holds
	 * the metrics stored for the single day that many months before now. minusMonths clamps to the
	 * month's end, so the 31st minus one month reads the last day of a shorter month. The
	 * computeUserIDsCount lambdas look entries up by the same window values, so both sides depend
	 * on that list. A duplicate window would make toMap throw IllegalStateException.
	 */
	private Map<Long, List<UserCountMetric>> getUserCountMetrics(LocalDate now) {
		return UsageOverviewHistory.TIME_WINDOWS
				.stream()
				.collect(Collectors.toMap(
						Function.identity(), 
						month -> personObservationStorageService.retrieveUserCountMetric(now.minusMonths(month))));
	}

	/**
	 * Falls back to the literal "unknown" when the instance type attribute is empty. Otherwise it
	 * reports that type's label.
	 */
	private String getEnvironment() {
		HubSettings settings = settingsService.retrieveSettings();
		if (settings.isAttributeEmpty(HubSettingsFields.INSTANCE_TYPE)) {
			return "unknown";
		} else {
			return settings.getAttributeChecked(HubSettingsFields.INSTANCE_TYPE).getLabel();
		}
	}

	private String getVersion() {
		return version.getVersion();
	}
	
	/**
	 * Runs getRepositoryDetail on a parallel stream, so repositories, and their connector lookups,
	 * are processed concurrently. The immutable list collector still keeps the registry's
	 * encounter order. An exception that getRepositoryVersion does not catch propagates and aborts
	 * the whole collect call.
	 */
	private UsageOverviewRepositories computeRepositories(LocalDate now, Map<Long, List<UserCountMetric>> userMetrics) {
		List<UsageOverviewRepositoryDetail> details = repositoryRegistry.list().stream().parallel()
				.map(repository -> getRepositoryDetail(repository, now, userMetrics))
				.collect(ImmutableList.toImmutableList());
		return new UsageOverviewRepositories(details);
	}

	/**
	 * Integrations are processed one after another, in the order integrationService.list returns
	 * them.
	 */
	private UsageOverviewIntegrations computeIntegrations(LocalDate now, Map<Long, List<UserCountMetric>> userMetrics) {
		List<UsageOverviewIntegrationDetail> details = integrationService.list().stream()
				.map(integration -> getIntegrationDetail(integration, now, userMetrics))
				.collect(ImmutableList.toImmutableList());
		return new UsageOverviewIntegrations(details);
	}
	
	/**
	 * Uses the label when present, else logIdentity; Guava's firstNonNull throws
	 * NullPointerException if both are null. The version becomes "unknown" whenever the metadata
	 * lookup yields nothing.
	 */
	private UsageOverviewRepositoryDetail getRepositoryDetail(ArtifactRepository repository, LocalDate now, Map<Long, List<UserCountMetric>> userMetrics) {
		String name = MoreObjects.firstNonNull(repository.getLabel(), repository.logIdentity());
		String type = repository.toHandle().getConnectorKind();
		String version = getRepositoryVersion(repository).orElse("unknown");
		UsageOverviewRepositoryStats stats = computeRepositoryStats(repository, now, userMetrics);
		return new UsageOverviewRepositoryDetail(name, type, version, stats);
	}

	/**
	 * Project and type counts go to the shared counter. The activity history is built from a
	 * function, so each of the five windows runs its own metrics query filtered to this repository
	 * as target.
	 */
	private UsageOverviewRepositoryStats computeRepositoryStats(ArtifactRepository repository, LocalDate now, Map<Long, List<UserCountMetric>> userMetrics) {
		long projectCount = projectAndTypeCounter.countProjects(repository);
		long typeCount = projectAndTypeCounter.countTypes(repository);
		long integrationsCount = computeIntegrationsCount(repository);
		UsageOverviewHistory UserIDCount = computeUserIDsCount(repository, userMetrics);
		UsageOverviewHistory stats = new UsageOverviewHistory(computeRepositoryActivity(repository, now));
		return new UsageOverviewRepositoryStats(projectCount, typeCount, integrationsCount, UserIDCount, stats);
	}

	/**
	 * Goes from locator to connector to repository service to metadata. A missing version
	 * attribute, a connector failure, an invalid argument or a disabled connection all become an
	 * empty Optional, so an unreachable repository still gets a detail entry. Other runtime
	 * exceptions are not caught.
	 */
	private Optional<String> getRepositoryVersion(ArtifactRepository repository) {
		try {
			ArtifactService artifactService = artifactServiceLocator.getArtifactService(repository.toHandle());
			RepositoryMetadata metadata = artifactService.getConnector().getRepositoryService(repository).retrieveRepositoryMetadata();
			return Optional.ofNullable(metadata.getAttribute(RepositoryMetadataFields.VERSION));
		} catch (ConnectorException | IllegalArgumentException | RepositoryConnectionDisabledException e) {
			return Optional.empty();
		}
	}
	
	/**
	 * The enabled flag is reported as is, so disabled integrations are still listed with their
	 * stats and routes.
	 */
	private UsageOverviewIntegrationDetail getIntegrationDetail(Integration integration, LocalDate now, Map<Long, List<UserCountMetric>> userMetrics) {
		String name = getIntegrationName(integration);
		String style = integration.getIntegrationStyle().getId();
		List<String> connectors = collectConnectors(integration);
		boolean enabled = integration.isEnabled();
		UsageOverviewIntegrationStats stats = computeIntegrationStats(integration, now, userMetrics);
		UsageOverviewIntegrationRoutes routes = routeCollector.collectRoutes(integration);
		return new UsageOverviewIntegrationDetail(name, style, connectors, enabled, stats, routes);
	}

	/**
	 * Prefers the name of the first scenario, in list order, whose integration ids include this
	 * integration's id. With no such scenario it uses the integration's own name. The scenario
	 * list is fetched again for every integration.
	 */
	private String getIntegrationName(Integration integration) {
		return integrationScenarioService.list().stream()
				.filter(s -> s.getIntegrationIds().stream().anyMatch(integration.getId()::equals))
				.findFirst()
				.map(IntegrationScenario::getName)
				.orElse(integration.getName());
	}

	/**
	 * Resolves each collection id, keeps only repository collections, and reports their connector
	 * kinds without duplicates in first-seen order. For example, three repository collections on
	 * connector kinds A, B, A give [A, B]. Collections of other kinds contribute nothing.
	 */
	private List<String> collectConnectors(Integration integration) {
		return integration.getCollectionIds().stream()
				.map(collectionService::retrieve)
				.filter(RepositoryCollection.class::isInstance)
				.map(RepositoryCollection.class::cast)
				.map(RepositoryCollection::getRepositoryHandle)
				.map(ArtifactRepositoryHandle::getConnectorKind)
				.distinct()
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Created and updated counts are all-time totals since START_DATE, while the user-ID and
	 * activity histories are per window.
	 */
	private UsageOverviewIntegrationStats computeIntegrationStats(Integration integration, LocalDate now, Map<Long, List<UserCountMetric>> userMetrics) {
		long projectCount = projectAndTypeCounter.countProjects(integration);
		long typeCount = projectAndTypeCounter.countTypes(integration);
		long totalCreatedCount = computeTotalCreatedCount(integration, now);
		long totalUpdatedCount = computeTotalUpdatedCount(integration, now);
		UsageOverviewHistory UserIDCount = computeUserIDsCount(integration, userMetrics);
		UsageOverviewHistory activity = new UsageOverviewHistory(computeIntegrationActivity(integration, now));
		
		return new UsageOverviewIntegrationStats(projectCount, typeCount, totalCreatedCount, totalUpdatedCount, UserIDCount, activity);
	}
	
	/**
	 * Create, update and total each query the metrics service once per window, fifteen queries in
	 * all. Hours saved is derived from the total history with no further queries.
	 */
	private UsageOverviewActivity computeTotalActivityMetrics(LocalDate now) {
		UsageOverviewHistory create = new UsageOverviewHistory(computeTotalCreateActivity(now));
		UsageOverviewHistory update = new UsageOverviewHistory(computeTotalUpdateActivity(now));
		UsageOverviewHistory total = new UsageOverviewHistory(computeTotalActivity(now));
		UsageOverviewHistory hoursSaved = computeHoursSaved(total);
		
		return new UsageOverviewActivity(create, update, total, hoursSaved);
	}

	/**
	 * Counts integrations, not collections: an integration with two repository collections on this
	 * repository is counted once, because anyMatch stops at the first hit.
	 */
	private long computeIntegrationsCount(ArtifactRepository repository) {
		return integrationService.list().stream()
				.filter(integration ->
					integration.getCollectionIds().stream()
						.map(collectionService::retrieve)
						.filter(RepositoryCollection.class::isInstance)
						.map(RepositoryCollection.class::cast)
						.anyMatch(rc -> rc.getRepositoryHandle().isFor(repository)))
				.count();
	}

	/**
	 * Reads the precomputed metrics for the requested window and sums the user counts of entries
	 * whose integration id equals this integration's id; with no match the result is 0. The window
	 * is always a key built by getUserCountMetrics, since both come from TIME_WINDOWS. The int sum
	 * uses Math.addExact, so overflow throws ArithmeticException before the value is widened to
	 * long.
	 */
	private UsageOverviewHistory computeUserIDsCount(Integration integration, Map<Long, List<UserCountMetric>> userMetrics) {
		return new UsageOverviewHistory(monthsToSubtract -> {
			List<UserCountMetric> metrics = userMetrics.get(monthsToSubtract);
			return metrics.stream()
				.filter(m -> integration.getId().equals(m.getIntegrationId()))
				.map(UserCountMetric::getUserCount)
				.reduce(Math::addExact)
				.map(Integer::longValue)
				.orElse(0L);
		});
	}

	/**
	 * Same summation as the integration variant, but matching the repository handle's id against
	 * each metric's repository id. For example, counts 4 and 7 for this repository and 9 for
	 * another give 11.
	 */
	private UsageOverviewHistory computeUserIDsCount(ArtifactRepository repository, Map<Long, List<UserCountMetric>> userMetrics) {
		return new UsageOverviewHistory(monthsToSubtract -> {
			List<UserCountMetric> metrics = userMetrics.get(monthsToSubtract);
			return metrics.stream()
				.filter(m -> repository.toHandle().getId().equals(m.getRepositoryId()))
				.map(UserCountMetric::getUserCount)
				.reduce(Math::addExact)
				.map(Integer::longValue)
				.orElse(0L);
		});
	}

	/**
	 * Sums artifacts created across all buckets between START_DATE and now for this integration.
	 * An empty bucket list gives 0, and a long overflow throws ArithmeticException.
	 */
	private long computeTotalCreatedCount(Integration integration, LocalDate now) {
		LocalDate startDate = START_DATE;
		ActivityMetricsFilter filter = ActivityMetricsFilter.builder().startDate(startDate).endDate(now).integrationId(integration.getId()).create();
		ActivityMetrics metrics = metricsService.retrieve(filter);
		
		List<ActivityTimeBucketCounter> counters = metrics.getCounters();
		return counters.stream()
				.map(ActivityTimeBucketCounter::getArtifactsCreated)
				.reduce(Math::addExact)
				.orElse(0L);
	}

	/**
	 * Mirrors computeTotalCreatedCount but sums updated counts, with its own query over the same
	 * filter.
	 */
	private long computeTotalUpdatedCount(Integration integration, LocalDate now) {
		LocalDate startDate = START_DATE;
		ActivityMetricsFilter filter = ActivityMetricsFilter.builder().startDate(startDate).endDate(now).integrationId(integration.getId()).create();
		ActivityMetrics metrics = metricsService.retrieve(filter);
		
		List<ActivityTimeBucketCounter> counters = metrics.getCounters();
		return counters.stream()
				.map(ActivityTimeBucketCounter::getArtifactsUpdated)
				.reduce(Math::addExact)
				.orElse(0L);
	}

	/**
	 * Converts each window of the total history on its own, so the five estimates keep the same
	 * window alignment as total.
	 */
	private UsageOverviewHistory computeHoursSaved(UsageOverviewHistory total) {
		Long lastMonth = estimateHoursSaved(total.getLastMonth());
		Long last3Months = estimateHoursSaved(total.getLast3Months());
		Long last6Months = estimateHoursSaved(total.getLast6Months());
		Long last9Months = estimateHoursSaved(total.getLast9Months());
		Long last12Months = estimateHoursSaved(total.getLast12Months());
		return new UsageOverviewHistory(lastMonth, last3Months, last6Months, last9Months, last12Months);
	}

	/**
	 * Divides in floating point and rounds half up via Math.round. For example, 1,010 gives 50.5
	 * and rounds to 51, 9 gives 0.45 and rounds to 0, and 10 gives 0.5 and rounds to 1.
	 */
	private long estimateHoursSaved(long numberOfTransactions) {
		return Math.round(numberOfTransactions / 20d);
	}

	/**
	 * Returns a window function rather than a value, so the query runs only when
	 * UsageOverviewHistory applies it. Each bucket adds created and updated, so buckets (2, 5) and
	 * (1, 0) give 8.
	 */
	private Function<Long, Long> computeTotalActivity(LocalDate now) {
		return months -> {
			LocalDate startDate = now.minusMonths(months);
			ActivityMetricsFilter filter = ActivityMetricsFilter.builder().startDate(startDate).endDate(now).create();
			ActivityMetrics metrics = metricsService.retrieve(filter);
			List<ActivityTimeBucketCounter> counters = metrics.getCounters();
			return counters.stream()
					.map(c -> c.getArtifactsCreated() + c.getArtifactsUpdated())
					.reduce(Math::addExact)
					.orElse(0L);
		};
	}
	
	/**
	 * Hub-wide, with no integration or repository filter; sums only updated counts per bucket,
	 * giving 0 when there are none.
	 */
	private Function<Long, Long> computeTotalUpdateActivity(LocalDate now) {
		return months -> {
			LocalDate startDate = now.minusMonths(months);
			ActivityMetricsFilter filter = ActivityMetricsFilter.builder().startDate(startDate).endDate(now).create();
			ActivityMetrics metrics = metricsService.retrieve(filter);
			List<ActivityTimeBucketCounter> counters = metrics.getCounters();
			return counters.stream()
					.map(ActivityTimeBucketCounter::getArtifactsUpdated)
					.reduce(Math::addExact)
					.orElse(0L);
		};
	}

	/**
	 * Same window span and filter as computeTotalUpdateActivity, but summing created counts.
	 */
	private Function<Long, Long> computeTotalCreateActivity(LocalDate now) {
		return months -> {
			LocalDate startDate = now.minusMonths(months);
			ActivityMetricsFilter filter = ActivityMetricsFilter.builder().startDate(startDate).endDate(now).create();
			ActivityMetrics metrics = metricsService.retrieve(filter);
			List<ActivityTimeBucketCounter> counters = metrics.getCounters();
			return counters.stream()
					.map(ActivityTimeBucketCounter::getArtifactsCreated)
					.reduce(Math::addExact)
					.orElse(0L);
		};
	}
	
	/**
	 * Counts only buckets matched by the target repository filter for this handle's id, summing
	 * created plus updated.
	 */
	private Function<Long, Long> computeRepositoryActivity(ArtifactRepository repository, LocalDate now) {
		return months -> {
			LocalDate startDate = now.minusMonths(months);
			ActivityMetricsFilter filter = ActivityMetricsFilter.builder().startDate(startDate).endDate(now).targetRepositoryId(repository.toHandle().getId()).create();
			ActivityMetrics metrics = metricsService.retrieve(filter);
			List<ActivityTimeBucketCounter> counters = metrics.getCounters();
			return counters.stream()
					.map(c -> c.getArtifactsCreated() + c.getArtifactsUpdated())
					.reduce(Math::addExact)
					.orElse(0L);
		};
	}
	
	/**
	 * Filters by integration id over the window span. Unlike computeTotalCreatedCount, the start
	 * date moves with the window.
	 */
	private Function<Long, Long> computeIntegrationActivity(Integration integration, LocalDate now) {
		return months -> {
			LocalDate startDate = now.minusMonths(months);
			ActivityMetricsFilter filter = ActivityMetricsFilter.builder().startDate(startDate).endDate(now).integrationId(integration.getId()).create();
			ActivityMetrics metrics = metricsService.retrieve(filter);
			List<ActivityTimeBucketCounter> counters = metrics.getCounters();
			return counters.stream()
					.map(c -> c.getArtifactsCreated() + c.getArtifactsUpdated())
					.reduce(Math::addExact)
					.orElse(0L);
		};
	}

	/**
	 * Stores the twelve collaborators as given, without null checks.
	 */
	public UsageOverviewCollector(
			ArtifactRepositoryRegistry repositoryRegistry, 
			ArtifactServiceLocator artifactServiceLocator,
			IntegrationService integrationService, 
			IntegrationScenarioService integrationScenarioService,
			CollectionService collectionService, 
			PersonObservationStorageService personObservationStorageService,
			HubSettingsService settingsService, 
			HubVersion version,
			ActivityMetricsService metricsService,
			ActivityMetricsFlusher metricsFlusher,
			UsageOverviewRouteCollector routeCollector,
			UsageOverviewProjectAndTypeCounter projectAndTypeCounter) {
		this.repositoryRegistry = repositoryRegistry;
		this.artifactServiceLocator = artifactServiceLocator;
		this.integrationService = integrationService;
		this.integrationScenarioService = integrationScenarioService;
		this.collectionService = collectionService;
		this.personObservationStorageService = personObservationStorageService;
		this.settingsService = settingsService;
		this.version = version;
		this.metricsService = metricsService;
		this.metricsFlusher = metricsFlusher;
		this.routeCollector = routeCollector;
		this.projectAndTypeCounter = projectAndTypeCounter;
	}
}
