/*
 * Connects the partition event sources of a batch of integrations to their event bus channels in
 * the background, and keeps retrying what did not connect. connectPartitionEventSourcesAsync
 * expands each integration into its sources and submits a RetryingEventSourceConnector. That
 * connector validates every partition, connects the valid ones per integration on a temporary
 * thread pool, and schedules a new connector with the leftovers after a growing delay. Each batch
 * gets one ProcessStatus reference, which the whole retry chain shares and which is held in a
 * list. isFinished reports true only once every chain has ended without scheduling another
 * attempt.
 */
package com.selvovo.services.integration;

import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.ScopeDetector;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;
import com.selvovo.services.artifact.event.ArtifactEventSource;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RetryingIntegrationArtifactEventSourceConnector {

	/**
	 * Metric names: the integration id is appended to the connect-event-sources name for
	 * per-integration timers, and to the lifecycle-start name for per-integration histograms of
	 * time since first scheduling.
	 */
	private static final MetricsName METRICS_BASE = MetricsName.name(
			RetryingIntegrationArtifactEventSourceConnector.class);
	private static final MetricsName METRICS_CONNECT_EVENT_SOURCES_FROM_START = MetricsName.name(METRICS_BASE,
			"connect-event-sources-from-lifecycle-start");
	private static final MetricsName METRICS_CONNECT_EVENT_SOURCES = MetricsName.name(METRICS_BASE,
			"connect-event-sources");

	private final Logger logger = LoggerFactory.getLogger(RetryingIntegrationArtifactEventSourceConnector.class);

	private final ArtifactEventBus eventBus;

	private final HubContextService hubContextService;

	private final HubExecutor hubExecutor;

	private final ScheduledExecutorService scheduledExecutorService;

	private final IntegrationArtifactEventSourceConnectionService integrationArtifactEventSourceConnectionService;

	private final ApplicationErrorService applicationErrorService;

	private final CollectionPartitionService collectionPartitionService;

	private final MetricsService metricsService;

	/**
	 * Holds one entry per connectPartitionEventSourcesAsync call, synchronized so that add,
	 * removeIf and clear from different callers do not interleave.
	 */
	private final List<AtomicReference<ProcessStatus>> statuses = Collections.synchronizedList(new ArrayList<>());
	private final ScopeDetector scopeDetector;
	private final ExecutorShutdownService executorShutdownService;

	@SuppressWarnings("checkstyle:ParameterNumber")
	@Inject
	RetryingIntegrationArtifactEventSourceConnector(ArtifactEventBus eventBus, HubContextService hubContextService,
			HubExecutor hubExecutor, @ProcessingScope ScheduledExecutorService scheduledExecutorService,
			IntegrationArtifactEventSourceConnectionService integrationArtifactEventSourceConnectionService,
			ApplicationErrorService applicationErrorService, CollectionPartitionService collectionPartitionService,
			MetricsService metricsService, ScopeDetector scopeDetector,
			ExecutorShutdownService executorShutdownService) {
		this.eventBus = eventBus;
		this.hubContextService = hubContextService;
		this.hubExecutor = hubExecutor;
		this.scheduledExecutorService = scheduledExecutorService;
		this.integrationArtifactEventSourceConnectionService = integrationArtifactEventSourceConnectionService;
		this.applicationErrorService = applicationErrorService;
		this.collectionPartitionService = collectionPartitionService;
		this.metricsService = metricsService;
		this.scopeDetector = scopeDetector;
		this.executorShutdownService = executorShutdownService;
	}

	void connectPartitionEventSourcesAsync(List<Integration> integrations) {
		// Starts as PENDING until the first attempt runs; the same reference is passed to every
		// retry, so it reflects the whole chain.
		AtomicReference<ProcessStatus> status = new AtomicReference<>(ProcessStatus.PENDING);
		// An integration whose source list is empty contributes no entries, so it is never
		// validated, connected, retried or logged; an integration with sources s1 and s2 yields
		// the entries (I, s1) and (I, s2).
		@NonNull
		ListMultimap<Integration, ArtifactEventSource> sourcesByIntegration = integrations.stream()
				.collect(Multimaps.flatteningToMultimap(Functions.identity(), this::getPartitionEventSources,
						ArrayListMultimap::create));
		// Registered before submission, so isFinished cannot report true in the gap before the
		// task starts.
		statuses.add(status);
		// Runs the first attempt without delay; the instant is kept through all retries as the
		// start time for the lifecycle histogram, and the fresh counter drives the retry delay.
		scheduledExecutorService.submit(new RetryingEventSourceConnector(sourcesByIntegration, Instant.now(), status,
				new AtomicLong()));
	}

	/**
	 * One attempt over a set of (integration, source) entries; a retry is a new instance that
	 * carries only the entries to retry, but the same start instant, status and counter.
	 */
	@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
	private class RetryingEventSourceConnector implements Runnable {

		@NonNull
		private final ListMultimap<Integration, ArtifactEventSource> sourcesByIntegration;

		@NonNull
		private final Instant initialScheduleInstant;

		@NonNull
		private final AtomicReference<ProcessStatus> status;

		/**
		 * Per attempt: set once this attempt has scheduled a follow-up, which tells run not to
		 * mark the shared status COMPLETED.
		 */
		private final AtomicBoolean isRetrying = new AtomicBoolean();

		/**
		 * Shared across the chain; its value before each increment is the number of retries
		 * already scheduled, and it selects the delay.
		 */
		private final AtomicLong connectCount;

		private final RetryingIntegrationArtifactEventSourceConnectorDelayStrategy delayStrategy = new RetryingIntegrationArtifactEventSourceConnectorDelayStrategy();

		@Override
		public void run() {
			try {
				isRetrying.set(false);
				status.set(ProcessStatus.IN_PROGRESS);
				connect();
			} finally {
				// If connect throws before a retry is scheduled, the chain ends here and the
				// status becomes COMPLETED, so isFinished does not wait forever.
				if (!isRetrying.get()) {
					status.set(ProcessStatus.COMPLETED);
				}
			}
		}

		private void connect() {
			ListMultimap<Integration, ArtifactEventSource> invalidSourcesByIntegration = ArrayListMultimap.create();
			ListMultimap<Integration, ArtifactEventSource> validSourcesByIntegration = ArrayListMultimap.create();
			ListMultimap<Integration, ArtifactEventSource> sourcesWhichCouldNotBeValidatedByIntegration = ArrayListMultimap
					.create();
			// Each entry lands in exactly one of three maps: validation error (empty result),
			// valid, or invalid.
			sourcesByIntegration.entries().stream().forEach(sourceEntry -> {
				Optional<Boolean> isValid = checkIfIsValidPartitionSafely(sourceEntry.getKey(), sourceEntry.getValue());
				if (!isValid.isPresent()) {
					sourcesWhichCouldNotBeValidatedByIntegration.put(sourceEntry.getKey(), sourceEntry.getValue());
				} else if (isValid.get()) {
					validSourcesByIntegration.put(sourceEntry.getKey(), sourceEntry.getValue());
				} else {
					invalidSourcesByIntegration.put(sourceEntry.getKey(), sourceEntry.getValue());
				}
			});
			// Only valid sources are connected, and failures are reported per integration, not per
			// source.
			List<Integration> failedIntegrations = connectEventSourcesInParallel(validSourcesByIntegration);

			// Integrations whose sources were all found invalid; an integration with even one
			// unvalidated source is excluded, since its unvalidated entries are retried below
			// anyway.
			Set<Integration> integrationsWithNoValidSources = Sets.difference(sourcesByIntegration.keySet(),
					Sets.union(validSourcesByIntegration.keySet(),
							sourcesWhichCouldNotBeValidatedByIntegration.keySet()));

			// The retry set is every entry, invalid ones included, of an integration whose connect
			// failed or that had only invalid sources, plus each entry whose validation errored.
			// Invalid sources of a successfully connected integration are dropped for good, while
			// an integration with only invalid sources keeps being retried.
			ListMultimap<Integration, ArtifactEventSource> toRetry = sourcesByIntegration.entries().stream().filter(
					e -> failedIntegrations.contains(e.getKey()) || integrationsWithNoValidSources.contains(e.getKey())
							|| sourcesWhichCouldNotBeValidatedByIntegration.containsEntry(e.getKey(), e.getValue()))
					.collect(toListMultimap());
			if (!toRetry.isEmpty()) {
				// Example: the first retry reads 0 and waits 30 s, the second 31 s, the third 46
				// s, the fourth 111 s; from the ninth retry (value 8) the delay is one hour.
				long previousConnectCount = connectCount.getAndIncrement();
				scheduledExecutorService.schedule(
						new RetryingEventSourceConnector(toRetry, initialScheduleInstant, status, connectCount),
						delayStrategy.getDelay(previousConnectCount).toSeconds(), TimeUnit.SECONDS);
				// Set only after scheduling succeeds, so a failed schedule still lets run complete
				// the status; the retry is a separate instance with its own flag, so an early
				// start of it cannot clear this one.
				isRetrying.set(true);
			}
			// The second argument is the integrations that connected successfully, so invalid
			// sources are reported only where they will not be retried.
			logFailedToConnectSources(invalidSourcesByIntegration, validSourcesByIntegration.keySet().stream()
					.filter(Predicates.not(failedIntegrations::contains)).collect(Collectors.toSet()),
					integrationsWithNoValidSources, sourcesWhichCouldNotBeValidatedByIntegration);
		}

		/**
		 * Connects to the event sources in parallel.
		 * <p>
		 * One thread is used per repository, limited to 10 threads per available processor.
		 * </p>
		 * @return the integrations for which connecting event sources failed
		 */
		private List<Integration> connectEventSourcesInParallel(
				ListMultimap<Integration, ArtifactEventSource> validSourcesByIntegration) {
			// A pool is created per attempt and shut down in the finally block; it runs one task
			// per integration, although it is sized by repository count.
			ExecutorService executorService = Executors.newFixedThreadPool(threadCount(validSourcesByIntegration));
			try {
				// Only integrations that failed to connect yield a present result
				return executorService.invokeAll(getConnectEventCallables(validSourcesByIntegration)).stream()
						.map(toFutureResult()).flatMap(Optional::stream).collect(Collectors.toList());
			} catch (Exception e) {
				// Any failure while collecting results, including an exception thrown by a task,
				// counts every integration of this attempt as failed, so all of them are retried.
				return ImmutableList.copyOf(validSourcesByIntegration.keySet());
			} finally {
				executorShutdownService.shutdown(executorService, true, logger);
			}
		}

		private int threadCount(ListMultimap<Integration, ArtifactEventSource> validSourcesByIntegration) {
			final int availableProcessors = Runtime.getRuntime().availableProcessors();
			// Every source's configuration element must be a CollectionPartition or the cast
			// fails. Example: 4 processors and 3 distinct repositories give 3 threads, 100
			// repositories give 40, and none gives 1.
			int numOfRepositories = (int) validSourcesByIntegration.values().stream()
					.map(source -> ((CollectionPartition) source.getConfigurationElement()).getRepositoryHandle())
					.distinct().count();
			// a fixed thread pool needs at least one thread
			return Math.max(1, Math.min(availableProcessors * 10, numOfRepositories));
		}

		private List<Callable<Optional<Integration>>> getConnectEventCallables(
				ListMultimap<Integration, ArtifactEventSource> validSourcesByIntegration) {
			// Groups the entries into one list of sources per integration, giving one task per
			// integration.
			return Multimaps.asMap(validSourcesByIntegration).entrySet().stream().map(toCallable())
					.collect(Collectors.toList());
		}

		private Function<Map.Entry<Integration, List<ArtifactEventSource>>, Callable<Optional<Integration>>> toCallable() {
			// The task yields the integration only when connecting failed, so the collected
			// results name just the failures.
			return e -> () -> !connectEventSourcesInProcessingScope(e)
					? Optional.of(e.getKey())
					: Optional.<Integration> empty();
		}

		private Function<? super Future<Optional<Integration>>, ? extends Optional<Integration>> toFutureResult() {
			return f -> {
				try {
					// invokeAll has already waited for every task, so get returns at once; a
					// task's exception is rethrown through CheckedExecutor.propagate and ends in
					// the catch of connectEventSourcesInParallel.
					return f.get();
				} catch (ExecutionException | InterruptedException e) {
					throw CheckedExecutor.propagate(e);
				}
			};
		}

		private boolean connectEventSourcesInProcessingScope(Map.Entry<Integration, List<ArtifactEventSource>> entry) {
			try {
				// The connect runs inside a ProcessingScope wrapper on the pool thread, and an
				// exception from call is rethrown through CheckedExecutor.propagate.
				return scopeDetector.wrapInScope(ProcessingScope.class,
						() -> connectEventSourceSafely(entry.getKey(), entry.getValue())).call();
			} catch (Exception e) {
				throw CheckedExecutor.propagate(e);
			}
		}

		private void logFailedToConnectSources(
				ListMultimap<Integration, ArtifactEventSource> invalidSourcesByIntegration,
				Set<Integration> integrationsWithValidSuccessfullyScheduledSources,
				Set<Integration> integrationsWithNoValidSources,
				ListMultimap<Integration, ArtifactEventSource> sourcesWhichCouldNotBeValidatedByIntegration) {
			// Restricts invalid-source warnings to integrations that connected successfully,
			// because the invalid sources of failed integrations are in the retry set.
			ListMultimap<Integration, ArtifactEventSource> invalidSourcesByScheduledIntegration = invalidSourcesByIntegration
					.entries().stream().filter(e -> integrationsWithValidSuccessfullyScheduledSources.contains(e.getKey()))
					.collect(toListMultimap());

			if (!integrationsWithNoValidSources.isEmpty()) {
				logger.warn("Change detection was not scheduled for the following integrations as they have no"
						+ " valid partitions: {}.",
						integrationsWithNoValidSources.stream()
								.map(Integration::getId).collect(Collectors.joining(", ")));
			}

			for(Integration integration: sourcesWhichCouldNotBeValidatedByIntegration.keySet()) {
				logger.warn("Change detection was not scheduled for the following sources within integration " + "{} " +
								"as an error occurred during validation: {}.",
						integration.getId(),
						sourcesWhichCouldNotBeValidatedByIntegration.get(integration).stream()
								.map(ArtifactEventSource::toString).collect(Collectors.joining(", ")));
			}

			for(Integration integration: invalidSourcesByScheduledIntegration.keySet()) {
				logger.warn("Change detection will not be scheduled for the following sources within integration " + "{}" +
								" as they are invalid: {}.",
						integration.getId(),
						invalidSourcesByScheduledIntegration.get(integration).stream()
								.map(ArtifactEventSource::toString).collect(Collectors.joining(", ")));
			}
		}

		private Optional<Boolean> checkIfIsValidPartitionSafely(Integration integration, ArtifactEventSource source) {
			// Holder for the lambda's result, since the lambda cannot assign a local variable.
			AtomicBoolean isValid = new AtomicBoolean();
			CollectionPartition partition = (CollectionPartition) source.getConfigurationElement();
			// Clears earlier change-detection errors for this partition first, so a partition that
			// now validates no longer shows an old error.
			removeRelatedErrors(integration, partition);
			Optional<ApplicationError> error = hubExecutor.execute(
					() -> isValid.set(collectionPartitionService.isPartitionValid(partition)),
					hubContextService.create(integration, partition),
					e -> e.source(ErrorSource.CHANGE_DETECTION)
							.detailMessage(computeErrorMessageForValidation(e, integration, partition)));

			// An error means validity is unknown: an empty result sends the source to the
			// unvalidated group and into the retry set, unlike false.
			if (error.isPresent()) {
				return Optional.empty();
			}
			
			return Optional.of(isValid.get());
		}

		private String computeErrorMessageForValidation(ApplicationErrorBuilder errorBuilder,
														Integration integration,
														CollectionPartition partition) {
			// create() is called only to read the exception; when there is none, the message ends
			// with an empty Error part.
			String exceptionMessage = Optional.ofNullable(errorBuilder.create().getException())
					.map(Throwable::getMessage).orElse("");
			return MessageFormat.format("An error occurred when validating partition {0} in integration {1}." +
					" Error: {2}", partition, integration, exceptionMessage);
		}

		private boolean connectEventSourceSafely(Integration integration, List<ArtifactEventSource> sources) {
			// Clears only integration-level change-detection errors; partition validation errors
			// are left to the two-argument overload.
			removeRelatedErrors(integration);
			Optional<ApplicationError> error = hubExecutor.execute(
					() -> connectEventSource(integration, sources),
					hubContextService.create(integration),
					e -> e.source(ErrorSource.CHANGE_DETECTION).detailMessage(computeErrorMessage(e)));
			return !error.isPresent();
		}

		private String computeErrorMessage(ApplicationErrorBuilder errorBuilder) {
			String exceptionMessage = Optional.ofNullable(errorBuilder.create().getException())
					.map(Throwable::getMessage).map(message -> " " + message).orElse("");
			return "An error occurred when scheduling change detection." + exceptionMessage;
		}

		private void connectEventSource(Integration integration, List<ArtifactEventSource> sources) {
			final ArtifactEventChannel channel = eventBus.getChannel(integration);
			// Try-with-resources closes the timer context even when connecting throws.
			try (Timer.TimerContext time = createTimerToMeasureConnectingEventSources(integration).time()) {
				integrationArtifactEventSourceConnectionService.connectPartitionEventSourcesToChannel(integration,
						sources, channel);
			}
			// Reached only after a successful connect; because it measures from the first
			// scheduling, retry delays are included, in nanoseconds.
			recordSuccessfullyConnectedEventSourceMetric(integration);
		}

		private void removeRelatedErrors(Integration integration) {
			applicationErrorService.removeApplicationErrors(ApplicationErrorPredicates
					.withSource(ErrorSource.CHANGE_DETECTION)
					.and(ApplicationErrorPredicates.matchesParticipantContext(hubContextService.create(integration)))
					.and(participantContextDoesNotContainsPartition()));
		}

		private Predicate<? super ApplicationError> participantContextDoesNotContainsPartition() {
			// True when no element handle in the error's context is a CollectionPartition or a
			// subclass of it.
			return c -> !c.getParticipantContext().getElementHandles().stream()
					.anyMatch(handle -> CollectionPartition.class.isAssignableFrom(handle.getElementClass()));

		}

		private void removeRelatedErrors(Integration integration, CollectionPartition partition) {
			// Removes change-detection errors whose context matches both the integration and the
			// partition.
			applicationErrorService.removeApplicationErrors(ApplicationErrorPredicates
					.withSource(ErrorSource.CHANGE_DETECTION)
					.and(ApplicationErrorPredicates.matchesParticipantContext(hubContextService.create(integration)))
					.and(ApplicationErrorPredicates
							.matchesParticipantContext(hubContextService.create(partition))));
		}

		private Collector<Map.Entry<Integration, ArtifactEventSource>, ?,
				ArrayListMultimap<Integration, ArtifactEventSource>> toListMultimap() {
			// ArrayListMultimap keeps duplicate entries and, per key, their encounter order.
			return Multimaps.toMultimap(
					Map.Entry::getKey, Map.Entry::getValue, ArrayListMultimap::create);
		}

		private Timer createTimerToMeasureConnectingEventSources(Integration integration) {
			return metricsService.timer(MetricsName.name(METRICS_CONNECT_EVENT_SOURCES, integration.getId()));
		}

		private void recordSuccessfullyConnectedEventSourceMetric(Integration integration) {
			Duration duration = Duration.between(initialScheduleInstant, Instant.now());
			MetricsName name = MetricsName.name(METRICS_CONNECT_EVENT_SOURCES_FROM_START, integration.getId());
			metricsService.histogram(name).update(duration.toNanos());
		}
	}

	public boolean isFinished() {
		// COMPLETED entries are dropped on each call; PENDING and IN_PROGRESS keep the list
		// non-empty, and an empty list, including one emptied by clearStatuses, counts as
		// finished.
		statuses.removeIf(status -> ProcessStatus.COMPLETED.equals(status.get()));
		return statuses.isEmpty();
	}

	public void clearStatuses() {
		// Stops tracking all chains, so isFinished returns true even while connectors still run or
		// wait to retry.
		this.statuses.clear();
	}

	private Stream<ArtifactEventSource> getPartitionEventSources(Integration i) {
		// Adapts the list to a stream for flatteningToMultimap.
		return integrationArtifactEventSourceConnectionService.getPartitionEventSources(i).stream();
	}
}
