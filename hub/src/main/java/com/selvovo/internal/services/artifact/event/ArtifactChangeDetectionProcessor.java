/*
 * Runs change detection for a group of collection partitions on one event channel. It picks a scan
 * type for each partition and builds a search strategy for each. It then runs one artifact search
 * per wrapped search definition and sums the changed-or-new counts into a ChangeDetectionResult.
 * detectChanges runs this work in the change detection executor with a partition participant
 * context, reports start, abort, completion or failure to the monitors, and tells the strategy
 * when each partition's scan completed. The search step goes through the retrying executor, so
 * strategies and the start time are rebuilt on each attempt. Failures that pass the error filter
 * are rethrown and all others are logged.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.executor.RetryingExecutor;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.settings.changedetection.FullScanBehaviour;
import com.selvovo.internal.services.collection.CollectionPartitionContextProvider;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.services.artifact.event.ArtifactChangeDetectionService;
import com.selvovo.services.collection.CollectionPredicates;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ArtifactChangeDetectionProcessor {

	private final Logger logger = LoggerFactory.getLogger(ArtifactChangeDetectionService.class);

	private final ChangeDetectionExecutor executor;

	private final ArtifactChangeDetectionMonitors artifactChangeDetectionMonitor;

	private final CollectionPartitionContextProvider collectionPartitionContextProvider;

	/**
	 * Decides, per partition, the scan type, observe event generation, early dropout and artifact
	 * tracking, and is told when a scan completed.
	 */
	private final ArtifactChangeDetectionStrategy changeDetectionStrategy;

	private final RetryingExecutor retryingExecutor;

	private final ChangeDetectionErrorFilter errorFilter;

	private final ChangeDetectionPartialArtifactVisitorFactory changeDetectionPartialArtifactVisitorFactory;

	private final ArtifactServiceLocator artifactServiceLocator;

	private final CollectionPredicates collectionPredicates;

	private final MetricsService metricsService;

	/**
	 * Decides once per run, for all partitions together, the revision storage flag handed to every
	 * visitor.
	 */
	private final RevisionStorageStrategyComputer revisionStorageStrategyComputer;

	/**
	 * Receives the search identifier of each visitor whose search aborted.
	 */
	private final ChangeDetectionSearchIdentifierManager searchIdentifierManager;

	@Inject
	ArtifactChangeDetectionProcessor(CollectionPredicates collectionPredicates,
			ChangeDetectionPartialArtifactVisitorFactory changeDetectionPartialArtifactVisitorFactory,
			ArtifactChangeDetectionStrategy changeDetectionStrategy, ChangeDetectionExecutor executor,
			ArtifactChangeDetectionMonitors artifactChangeDetectionMonitor,
			CollectionPartitionContextProvider collectionPartitionContextProvider, RetryingExecutor retryingExecutor,
			ChangeDetectionErrorFilter errorFilter, ArtifactServiceLocator artifactServiceLocator,
			MetricsService metricsService, RevisionStorageStrategyComputer revisionStorageStrategyComputer,
			ChangeDetectionSearchIdentifierManager searchIdentifierManager) {
		this.collectionPredicates = collectionPredicates;
		this.changeDetectionPartialArtifactVisitorFactory = changeDetectionPartialArtifactVisitorFactory;
		this.changeDetectionStrategy = changeDetectionStrategy;
		this.executor = executor;
		this.artifactChangeDetectionMonitor = artifactChangeDetectionMonitor;
		this.collectionPartitionContextProvider = collectionPartitionContextProvider;
		this.retryingExecutor = retryingExecutor;
		this.errorFilter = errorFilter;
		this.artifactServiceLocator = artifactServiceLocator;
		this.metricsService = metricsService;
		this.revisionStorageStrategyComputer = revisionStorageStrategyComputer;
		this.searchIdentifierManager = searchIdentifierManager;
	}

	/**
	 * The AtomicReference carries the result out of the runnable, because a local captured by it
	 * must be effectively final. The result is empty when the runnable left through the failure
	 * path before setting it.
	 */
	public Optional<ChangeDetectionResult> detectChanges(PartitionChangeDetections changeDetections,
			boolean isFullScan) {
		AtomicReference<ChangeDetectionResult> changeDetectionResult = new AtomicReference<>();
		// The executor gets the partitions, a participant context built from an ImmutableList copy
		// of them, and an error handler that tags errors with CHANGE_DETECTION as their source.
		executor.execute(changeDetections.getPartitions(), new Runnable() {
			@Override
			public void run() {
				// Scan types must be set before detectChangesWithRetry, which reads getScanType
				// for each partition to build its search strategies.
				computeScanType(isFullScan);
				PartitionChangeDetections detections = changeDetections.immutableCopy();
				ChangeDetectionResult result;

				try {
					ArtifactChangeDetectionProcessor.this.artifactChangeDetectionMonitor.searchStarted(detections);

					// The mutable detections object is passed here because a search strategy is
					// written onto it for each partition.
					result = ArtifactChangeDetectionProcessor.this.detectChangesWithRetry(changeDetections);
					// scanCompleted runs only when the search returned, including an aborted
					// search, and always before the monitor hears the outcome.
					completeScan(changeDetections, result);
				} catch (RuntimeException e) {
					// Any runtime failure from the search or from completeScan lands here. If
					// processFailures returns normally, run returns without setting the result, so
					// detectChanges yields empty.
					ArtifactChangeDetectionProcessor.this.processFailures(detections, e);
					return;
				}

				if (result.isAborted()) {
					ArtifactChangeDetectionProcessor.this.artifactChangeDetectionMonitor.searchAborted(detections);
				} else {
					ArtifactChangeDetectionProcessor.this.artifactChangeDetectionMonitor
							.searchCompletedSuccessfully(detections);
				}

				changeDetectionResult.set(result);
			}

			private void computeScanType(boolean isFullScan) {
				for (CollectionPartition partition : changeDetections.getPartitions()) {
					changeDetections.setScanType(partition, changeDetectionStrategy.getScanType(partition,
							changeDetections.getChannel(), isFullScan));
				}
			}
		}, collectionPartitionContextProvider.createParticipantContext(ImmutableList.copyOf(changeDetections
				.getPartitions())), x -> x.source(ErrorSource.CHANGE_DETECTION));

		return Optional.ofNullable(changeDetectionResult.get());
	}

	private void completeScan(PartitionChangeDetections changeDetections, ChangeDetectionResult result) {
		// Every partition is reported to the strategy with the same result object.
		changeDetections.getPartitions().forEach(
				partition -> changeDetectionStrategy.scanCompleted(partition, changeDetections.getChannel(), result));
	}

	private void processFailures(PartitionChangeDetections changeDetections, RuntimeException exception) {
		// The monitor gets the whole detections set once per partition, so three partitions mean
		// three searchFailed calls. An exception the filter rethrows stops the loop at that
		// partition.
		changeDetections.getPartitions().forEach(partition -> {
			artifactChangeDetectionMonitor.searchFailed(changeDetections);
			processFailureOnChangeDetection(partition, changeDetections.getChannel(), exception);
		});

	}

	void processFailureOnChangeDetection(CollectionPartition collectionPartition, ArtifactEventChannel channel,
			RuntimeException e) {
		// Errors the filter accepts propagate unchanged to the caller. All others are logged at
		// warn level with their stack trace and then swallowed.
		if (errorFilter.test(e)) {
			throw e;
		}
		logger.warn(MessageFormat.format("Change detection on collectionPartition {0} on channel {1} failed: {2}",
				collectionPartition.getId(), channel.getId(), e.getMessage()), e);
	}

	ChangeDetectionResult detectChangesWithRetry(PartitionChangeDetections changeDetections) {
		// Each attempt takes a fresh start instant and rebuilds every partition's search strategy,
		// so the result's start time is that of the attempt that returned.
		return retryingExecutor.call(() -> {
			Instant start = Instant.now();

			for (CollectionPartition partition : changeDetections.getPartitions()) {
				changeDetections.setSearchStrategy(partition, createSearchStrategy(changeDetections.getChannel(),
						changeDetections.getScanType(partition), changeDetections.getWrappedSearchDefinitions(),
						partition));
			}

			return doChangeDetection(start, changeDetections);
		});
	}

	private ChangeDetectionResult doChangeDetection(Instant start, PartitionChangeDetections changeDetections) {

		// Built after the strategies were set on the detections in the retry lambda.
		ChangeDetectionSearchStrategyVisitor searchStrategyVisitor = new ChangeDetectionSearchStrategyVisitor(
				changeDetections.immutableCopy());

		// Counts change detection runs per integration id, and is marked before any search runs.
		metricsService.meter(
				MetricsName.name(getClass(), "changeDetectionCount", changeDetections.getChannel().getIntegration().getId()))
				.mark();
		// The first partition's repository handle selects the artifact service for every search.
		// With no partitions, iterator().next() throws NoSuchElementException.
		ArtifactRepositoryHandle handle = changeDetections.getPartitions().iterator().next().getRepositoryHandle();
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(handle);

		// Both values are atomics because the forEach lambda cannot assign to local variables.
		AtomicBoolean isAborted = new AtomicBoolean();
		AtomicInteger changedOrNewCount = new AtomicInteger();
		Instant searchStartTime = Instant.now();
		createChangeDetectionVisitors(changeDetections.immutableCopy(), searchStrategyVisitor).forEach(
				(wrappedSearchDefinition, visitor) -> {
					// compareAndSet passes only while the flag is false, so once a visitor reports
					// an abort, every later map entry is skipped. Which entries those are depends
					// on the map's iteration order.
					if (isAborted.compareAndSet(false, visitor.canAcceptArtifacts())) {
						artifactService.search(wrappedSearchDefinition.getMutableCopy(), visitor);
						// addExact throws ArithmeticException when the sum overflows an int, for
						// example 2,147,483,000 plus 1,000.
						changedOrNewCount.accumulateAndGet(visitor.getChangedOrNewCount(), Math::addExact);
						isAborted.set(visitor.isAborted());

						// Aborted searches are recorded by identifier so they can be recognised
						// later.
						if (isAborted.get()) {
							searchIdentifierManager
									.addIdentifierToListOfAbortedSearches(visitor.getSearchIdentifier());
						}
					}
				});
		// Records only the time spent in the searches, in nanoseconds, measured from
		// searchStartTime rather than from the attempt's start.
		metricsService.histogram(
				MetricsName.name(getClass(), "searchDuration", changeDetections.getChannel().getIntegration().getId())).update(
				Duration.between(searchStartTime, Instant.now()).toNanos());

		return new ChangeDetectionResult(start, changedOrNewCount.get(), isAborted.get(), changeDetections);
	}

	private ChangeDetectionSearchStrategy createSearchStrategy(ArtifactEventChannel channel,
			ScanType scanType, Set<ImmutableSearchDefinitionWrapper> wrappedSearchDefinitions,
			CollectionPartition collectionPartition) {
		// All three strategy answers are computed for every partition, even though the trace below
		// shows generation only for full scans and early dropout only for other scans.
		FullScanBehaviour.ObserveEventGenerationStrategy generation = changeDetectionStrategy.getObserveEventGenerationStrategy(
				collectionPartition, channel, scanType.isFullScan());
		boolean earlyDropout = changeDetectionStrategy.isEarlyDropoutRequired(collectionPartition,
				wrappedSearchDefinitions);
		boolean shouldTrackArtifacts = changeDetectionStrategy.shouldTrackArtifacts(collectionPartition);

		if (scanType.isFullScan()) {
			logger.trace(
					"Searching artifacts for collectionPartition {} on channel {} with full scan (generate observe events: {})",
					collectionPartition.getId(), channel.getId(), generation);
		} else {
			logger.trace(
					"Searching artifacts for collectionPartition {} on channel {} with change detection (early drop out: {})",
					collectionPartition.getId(), channel.getId(), earlyDropout);
		}

		return new ChangeDetectionSearchStrategy(scanType, generation, earlyDropout, shouldTrackArtifacts);
	}

	Map<ImmutableSearchDefinitionWrapper, ChangeDetectionPartialArtifactVisitor> createChangeDetectionVisitors(
			PartitionChangeDetections changeDetections, ChangeDetectionSearchStrategyVisitor searchStrategyVisitor) {
		// Computed once from the integration, all partitions and all search definitions, and
		// shared by every visitor built below.
		boolean shouldStoreRevisionForArtifactNotInPartition = revisionStorageStrategyComputer
				.shouldStoreRevisionForArtifactNotInPartition(changeDetections.getChannel().getIntegration(),
						changeDetections.getPartitions(), changeDetections.getWrappedSearchDefinitions());

		// Builds one visitor per wrapped search definition, each key mapping to itself. Because
		// the keys come from a Set, toMap's duplicate-key error does not arise.
		return changeDetections.getWrappedSearchDefinitions().stream()
				.collect(Collectors.toMap(s -> s, (wrappedSearchDefinition) -> {
					// True only when every partition's fields match this definition's schema. With
					// no partitions, allMatch yields true.
					boolean partialArtifactContainsAllPartitionFields = changeDetections
							.getPartitions()
							.stream()
							.allMatch(
									partition -> collectionPredicates.partitionFieldsMatchSchemaFields().test(partition,
											wrappedSearchDefinition.getSchema()));
					return changeDetectionPartialArtifactVisitorFactory.create(changeDetections.getPartitions(),
							changeDetections.getChannel(), searchStrategyVisitor,
							partialArtifactContainsAllPartitionFields, shouldStoreRevisionForArtifactNotInPartition);
				}));
	}

}
