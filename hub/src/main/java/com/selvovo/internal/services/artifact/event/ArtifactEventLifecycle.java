/*
 * Wraps one stored artifact event and carries it through processing. processingBegan resets the
 * shared retry context and opens a trace, and processingDone tells the channel scheduler the event
 * is finished and closes the trace even on failure. On success, archiving is deferred until the
 * current transaction ends and runs in a new one. On error, tracked artifact changes are merged
 * into a copy of the entry and the transaction is rolled back. The event is then removed silently,
 * retried, or stopped. The retry context service and change tracker are shared beans, so their
 * state belongs to whichever event is being processed at the time.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.ActivitySettingsService;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.collection.artifacts.NoMatchingPartitionException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.transaction.TransactionService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.services.artifact.event.trace.DefaultArtifactEventTraceService;
import com.selvovo.internal.services.executor.DefaultRetryableContextService;
import com.selvovo.services.artifact.event.ArtifactEventArchiveService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object linking together ArtifactEvents, its Storage Entry, and operations on it.
 */
class ArtifactEventLifecycle {

	private final Logger logger = LoggerFactory.getLogger(ArtifactEventLifecycle.class);
	private final ChannelScheduler channelScheduler;
	/**
	 * Kept as handed in; merged artifact changes are written to builder-made copies, never back
	 * into this field.
	 */
	private final ArtifactEventStorageEntry artifactEventEntry;
	private final ArtifactEventBus artifactEventBus;
	/**
	 * Holds per-processing retry state (retryable flag, replacement events); it is reset at begin,
	 * success and done so one event's state does not carry into the next.
	 */
	private final DefaultRetryableContextService retryableContextService;
	private final ArtifactEventStorageService artifactEventStorageService;
	private final TransactionService transactionService;
	/**
	 * Collects artifact changes made while processing; removeTrackedChanges hands them over for
	 * the given event.
	 */
	private final ArtifactEventProcessorArtifactChangeTracker artifactEventProcessorArtifactChangeTracker;
	private final ArtifactEventArchiveService archiveService;
	private final DefaultArtifactEventTraceService traceService;
	private final TransactionalExecutor transactionalExecutor;
	private final ArtifactEventScheduler eventScheduler;
	private final ArtifactEventErrorFilterService errorFilterService;
	private final ActivitySettingsService settingsService;

	@Inject
	ArtifactEventLifecycle(ChannelScheduler channelScheduler, ArtifactEventScheduler eventScheduler,
			ArtifactEventStorageEntry artifactEventEntry, ArtifactEventBus artifactEventBus,
			DefaultRetryableContextService retryableContextService,
			ArtifactEventStorageService artifactEventStorageService,
			TransactionService transactionService,
			ArtifactEventProcessorArtifactChangeTracker artifactChangeTrackingService,
			ArtifactEventArchiveService archiveService, DefaultArtifactEventTraceService traceService,
			TransactionalExecutor transactionalExecutor, ArtifactEventErrorFilterService errorFilterService,
			ActivitySettingsService settingsService) {
		// Only channelScheduler and artifactEventEntry are null-checked; the remaining
		// dependencies are stored as given.
		this.channelScheduler = Preconditions.checkNotNull(channelScheduler);
		this.eventScheduler = eventScheduler;
		this.artifactEventEntry = Preconditions.checkNotNull(artifactEventEntry);
		this.artifactEventBus = artifactEventBus;
		this.retryableContextService = retryableContextService;
		this.artifactEventStorageService = artifactEventStorageService;
		this.transactionService = transactionService;
		this.artifactEventProcessorArtifactChangeTracker = artifactChangeTrackingService;
		this.archiveService = archiveService;
		this.traceService = traceService;
		this.transactionalExecutor = transactionalExecutor;
		this.errorFilterService = errorFilterService;
		this.settingsService = settingsService;

	}

	/**
	 * Resets retry state, then marks the event complete on the channel scheduler; withEndTrace
	 * ends the trace even if completed throws.
	 */
	void processingDone() {
		retryableContextService
				.reset();
		withEndTrace(() -> {
			channelScheduler.completed(artifactEventEntry.getArtifactEvent());
		});
	}

	ArtifactEvent getArtifactEvent() {
		return artifactEventEntry.getArtifactEvent();
	}

	ArtifactEventStorageEntry getArtifactEventEntry() {
		return artifactEventEntry;
	}

	/**
	 * Reset comes first so a retryable flag or replacement events left by an earlier event cannot
	 * affect this one; the trace begun here is ended only by processingDone.
	 */
	void processingBegan(Integration integration) {
		retryableContextService
				.reset();
		traceService.beginTrace(integration, artifactEventEntry.getArtifactEvent());
	}

	/**
	 * Only registers the archive step; the actual archiving runs after the surrounding transaction
	 * finishes.
	 */
	void processingCompletedSuccessfully() {
		retryableContextService.reset();
		archiveEvent();
	}

	/**
	 * Must be called in a transaction
	 */
	private void archiveEvent() {
		// Runs after the current transaction, inside a new one; tracked changes are collected at
		// that later moment, not at registration.
		transactionService.addAfterTransactionAction(() -> {
			transactionalExecutor.invokeInTransaction(() -> {
				try {
					ArtifactEventStorageEntry updatedEventEnry = updateEntryWithArtifactChanges(artifactEventEntry);
					archiveService.archiveEvent(updatedEventEnry, false);
				} catch (Exception e) {
					transactionService.rollback();
					logger.trace("An error occurred when archiving event {}. Removing event.", artifactEventEntry.getId());
					// Ensure event is removed in an independent transaction
					transactionalExecutor.invokeInIndependentTransaction(() -> ensureEventRemoved(artifactEventEntry.getId()));
					throw e;
				}
				return true;
			});
		});
	}

	/**
	 * Removal tolerates an already-deleted event, and the method returns true so it can serve as
	 * the transactional callback's result.
	 */
	private boolean ensureEventRemoved(String eventId) {
		try {
			artifactEventStorageService.remove(eventId);
		} catch (NotFoundException e) {
			// Not an error
		}
		return true;
	}

	/**
	 * Example: a retryable error whose entry matches a persisted error filter is stopped when
	 * auto-retry of ignored activity is off, and retried when it is on. An unmatched retryable
	 * error is always retried.
	 */
	void processingCompletedWithError(RuntimeException e, Integration integration) {
		// Changes are merged before the rollback, so the rescheduled or stopped entry still lists
		// what processing touched.
		ArtifactEventStorageEntry updatedEntry = updateEntryWithArtifactChanges(artifactEventEntry);
		transactionService.rollback();
		// Invalid-event and no-matching-partition errors bypass retry handling entirely and delete
		// the stored event.
		if (shouldExceptionCauseEventToBeRemovedSilently(e)) {
			failSilently(e, integration, updatedEntry);
		} else {
			if (retryableContextService
					.isRetryable()) {
				if (errorFilterService.eventErrorMatchesAnyPersistedFilter(updatedEntry) && !settingsService
						.retrieve().isAutoRetryIgnoredActivity()) {
					eventScheduler.scheduleEventStopped(updatedEntry);
				} else {
					// Don't remove event, schedule a retry
					eventScheduler.scheduleEventRetry(updatedEntry, e);
				}
			} else {

				// Ensure all replacement events are published
				retryableContextService.getReplacementEvents()
						.forEach(artifactEventBus.getChannel(integration)::publish);
				eventScheduler.scheduleEventStopped(updatedEntry);
			}
		}

	}

	/**
	 * Ensures traceService.endTrace() gets called
	 */
	private void withEndTrace(Runnable runnable) {
		try {
			runnable.run();
		} finally {
			traceService.endTrace();
		}
	}

	/**
	 * Marks the context non-retryable and deletes the stored event instead of scheduling it; the
	 * failure is logged at trace level only.
	 */
	private void failSilently(RuntimeException e, Integration integration, ArtifactEventStorageEntry entry) {
		retryableContextService.setNotRetryable();
		artifactEventStorageService.remove(entry.getId());
		logger.trace(MessageFormat.format("Artifact event {0} on channel {1} cannot be processed; {2}",
				getArtifactEvent(), integration.getId(), e.getMessage()), e);
	}

	boolean shouldExceptionCauseEventToBeRemovedSilently(RuntimeException e) {
		// instanceof also matches subclasses of either exception type.
		return e instanceof InvalidArtifactEventException || e instanceof NoMatchingPartitionException;
	}

	/**
	 * Example: an entry holding 2 changes while the tracker returns 1 yields a copy with 3,
	 * existing changes first.
	 */
	private ArtifactEventStorageEntry updateEntryWithArtifactChanges(ArtifactEventStorageEntry entry) {
		List<ArtifactChange> artifactChangeList = new ArrayList<ArtifactChange>(entry.getArtifactChanges());
		artifactChangeList.addAll(artifactEventProcessorArtifactChangeTracker.removeTrackedChanges(entry
				.getArtifactEvent()));
		return entry.copy().artifactChanges(artifactChangeList).create();
	}
}
