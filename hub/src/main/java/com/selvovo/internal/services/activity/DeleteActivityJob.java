/*
 * Deletes, in transactional batches, the artifact events that match an activity filter. run first
 * fixes an upper bound from the total number of matches. It then repeatedly asks the executor to
 * run deleteBatch in a transaction, stopping when a batch deletes nothing or the bound is reached.
 * Each batch re-reads the first page of matches, from the ignored-with-failure pair store or from
 * the event store depending on the filter's event state, then skips events the monitor reports as
 * processing and archives the rest.
 */
package com.selvovo.internal.services.activity;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableList.toImmutableList;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.activity.ActivityFilter.EventState;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.services.activity.ArtifactEventActivityMonitor;
import com.selvovo.services.artifact.event.ArtifactEventAndFilterEntryPair;
import com.selvovo.services.artifact.event.ArtifactEventAndFilterEntryPairStorageService;
import com.selvovo.services.artifact.event.ArtifactEventArchiveService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DeleteActivityJob implements Runnable {

	private final Logger log;
	/**
	 * The default number of entries fetched per batch, used by the shorter constructor.
	 */
	private static final int BATCH_SIZE = 1000;

	private final ActivityFilter filter;

	private final TransactionalExecutor executor;
	private final ArtifactEventStorageService eventStorage;
	private final ArtifactEventAndFilterEntryPairStorageService eventFilterPairStorageService;
	private final ArtifactEventArchiveService archiveService;
	private final int batchSize;
	private final ArtifactEventActivityMonitor activityMonitor;
	private final ActivityFilterConverter activityFilterConverter;

	DeleteActivityJob(TransactionalExecutor executor, ArtifactEventStorageService eventStorage,
			ArtifactEventArchiveService archiveService, ArtifactEventActivityMonitor activityMonitor,
			ArtifactEventAndFilterEntryPairStorageService eventFilterPairStorageService,
			ActivityFilterConverter activityFilterConverter, ActivityFilter filter) {
		// Delegates with a default logger and batch size; note that the two constructors take the
		// pair storage, archive and monitor services in different orders.
		this(executor, eventStorage, eventFilterPairStorageService, archiveService, activityMonitor, activityFilterConverter, filter,
				LoggerFactory.getLogger(DeleteActivityJob.class), BATCH_SIZE);
	}

	DeleteActivityJob(TransactionalExecutor executor, ArtifactEventStorageService eventStorage,
			ArtifactEventAndFilterEntryPairStorageService eventFilterPairStorageService,
			ArtifactEventArchiveService archiveService, ArtifactEventActivityMonitor activityMonitor,
			ActivityFilterConverter activityFilterConverter, ActivityFilter filter, Logger log, int batchSize) {
		this.executor = checkNotNull(executor);
		this.eventStorage = checkNotNull(eventStorage);
		this.eventFilterPairStorageService = checkNotNull(eventFilterPairStorageService);
		this.filter = checkNotNull(filter);
		this.log = checkNotNull(log);
		this.archiveService = checkNotNull(archiveService);
		this.activityMonitor = checkNotNull(activityMonitor);
		this.activityFilterConverter = checkNotNull(activityFilterConverter);
		this.batchSize = batchSize;
	}

	@Override
	public void run() {
		// Fetches a one-item page only to read its total, so the bound reflects the matches
		// present when the job starts.
		int maxDeletions = calculateMaximumDeletions();

		log.debug("Deleting artifact events matching {} (maximum {})", this.filter, maxDeletions);

		int deletedCount = 0;
		int batchDeletionCount = 0;

		do {
			List<ArtifactEventStorageEntry> batch = executor.invokeInTransaction(() -> deleteBatch());
			batchDeletionCount = batch.size();
			deletedCount += batchDeletionCount;
		} while (batchDeletionCount > 0 && deletedCount < maxDeletions);

		log.debug("Deleted {} artifact events matching {}", deletedCount, filter);
	}

	private int calculateMaximumDeletions() {
		if (isIgnoredErrorEventState()) {
			return getIgnoredEvents(1).getTotal();
		}

		return getNonIgnoredEvents(1).getTotal();
	}

	private List<ArtifactEventStorageEntry> deleteBatch() {
		ImmutableList.Builder<ArtifactEventStorageEntry> deletedEntryBuilder = ImmutableList.builder();

		List<ArtifactEventStorageEntry> entries = getEntries();

		// If every entry in the page is processing, the batch returns empty and run stops, even if
		// later matches remain.
		for (ArtifactEventStorageEntry entry : entries) {
			// Skip over any currently processing event.
			if (activityMonitor.isProcessing(entry.getArtifactEvent())) {
				continue;
			}

			delete(entry);
			// The entry is added even when archiving hit NotFoundException, so such entries still
			// count toward the batch size and the bound.
			deletedEntryBuilder.add(entry);
		}

		return deletedEntryBuilder.build();
	}

	private void delete(ArtifactEventStorageEntry entry) {
		log.debug("deleting artifact event {}", entry.getId());

		try {
			archiveService.archiveEvent(entry, true);
		} catch (NotFoundException e) {
			// Entry was deleted before we could get to it.  It's OK.
		}
	}

	private List<ArtifactEventStorageEntry> getEntries() {
		if (isIgnoredErrorEventState()) {
			// Pairs are unwrapped to their events so that both branches return plain storage
			// entries.
			return getIgnoredEvents(batchSize)
					.getItems()
					.stream()
					.map(pair -> pair.getEvent().get())
					.collect(toImmutableList());
		}

		return getNonIgnoredEvents(batchSize)
				.getItems();
	}

	private boolean isIgnoredErrorEventState() {
		return filter.getEventState().isPresent() && filter.getEventState()
				.get()
				.equals(EventState.IGNORED_WITH_FAILURE);
	}

	/**
	 * Get a page of ignored events matching the filter with the given page size.
	 */
	private Page<ArtifactEventAndFilterEntryPair> getIgnoredEvents(int pageSize) {
		ArtifactEventErrorFilterStorageFilter pairStoragefilter = activityFilterConverter
				 .toErrorFilterStorageServiceFilter(filter);

		// The offset is always 0, so each batch starts again from the first match rather than
		// advancing past earlier pages.
		return eventFilterPairStorageService.listForDeletion(0, pageSize, pairStoragefilter);
	}

	/**
	 * Get a page of non-ignored events matching the filter with the given page size.
	 */
	private Page<ArtifactEventStorageEntry> getNonIgnoredEvents(int pageSize) {
		ArtifactEventStorageFilter eventStoragefilter = activityFilterConverter
				 .toStorageServiceFilter(filter, true);

		return eventStorage.listForDeletion(0, pageSize, eventStoragefilter);
	}
}
