/*
 * Serves activity listing, deletion and counts by combining the persisted event store with the
 * in-memory activity monitor. list sends PROCESSING queries to the monitor, where results are
 * filtered, sorted and paged locally, and sends all other queries to the storage service through
 * converted filters. Both paths map entries to activities with the same converter. Bulk deletion
 * is handed to a DeleteActivityJob run on the executor, while single deletion archives right away,
 * and retrieveCounts merges storage counts with the monitor's processing count and change counter.
 */
package com.selvovo.internal.services.activity;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.Math.min;
import static java.util.Comparator.comparing;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityCounts;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.activity.ActivityFilter.EventState;
import com.selvovo.hub.activity.ActivityService;
import com.selvovo.hub.activity.ActivityState;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageCounts;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.model.Page;
import com.selvovo.services.activity.ArtifactEventActivityMonitor;
import com.selvovo.services.artifact.event.ArtifactEventArchiveService;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultActivityService implements ActivityService {

	private final HubExecutorService executorService;
	private final ArtifactEventStorageService storageService;
	private final ArtifactEventActivityMonitor activityMonitor;
	private final DeleteActivityJobFactory activityJobFactory;
	private final ArtifactEventArchiveService archiveService;
	private final ArtifactEventStorageEntryConverter artifactEventStorageEntryConverter;
	private final ActivityFilterConverter activityFilterConverter;

	@Inject
	public DefaultActivityService(@RestScope HubExecutorService executorService,
			ArtifactEventStorageService storageService, ArtifactEventActivityMonitor activityMonitor,
			DeleteActivityJobFactory activityJobFactory, ArtifactEventArchiveService archiveService,
			ArtifactEventStorageEntryConverter artifactEventStorageEntryConverter,
			ActivityFilterConverter activityFilterConverter) {
		// Each dependency goes through checkNotNull, so a missing one fails construction with a
		// NullPointerException rather than failing at first use.
		this.executorService = checkNotNull(executorService);
		this.storageService = checkNotNull(storageService);
		this.activityMonitor = checkNotNull(activityMonitor);
		this.activityJobFactory = checkNotNull(activityJobFactory);
		this.archiveService = checkNotNull(archiveService);
		this.artifactEventStorageEntryConverter = checkNotNull(artifactEventStorageEntryConverter);
		this.activityFilterConverter = checkNotNull(activityFilterConverter);
	}

	@Override
	public Page<Activity> list(int offset, int pageSize, ActivityFilter filter) {
		checkArgument(offset >= 0, "offset must be >= 0");
		checkArgument(pageSize >= 1, "pageSize must be >= 1");
		checkNotNull(filter, "Must provide a filter");

		// Only the PROCESSING state is served from the monitor; any other state, or no state at
		// all, is delegated to storage.
		if (filter.getEventState().isPresent() && filter.getEventState().get().equals(EventState.PROCESSING)) {
			return listProcessing(offset, filter, pageSize);
		}

		Page<ArtifactEventStorageEntry> entries = storageService.list(offset, pageSize,
				activityFilterConverter.toStorageServiceFilter(filter));

		return Page.create(entries.getTotal(), entries.getOffset(),
				entries.getItems().stream()
				.map(artifactEventStorageEntryConverter::toActivity)
				.collect(Collectors.toList()));
	}

	/**
	 * Unlike storage paging, the whole matching set is filtered and sorted in memory before
	 * slicing, and every entry is marked PROCESSING whatever its stored state.
	 */
	private Page<Activity> listProcessing(int offset, ActivityFilter filter, int pageSize) {
		List<ArtifactEventStorageEntry> processingEvents = activityMonitor
				.getProcessingEntries().stream()
				.filter(activityFilterConverter.toProcessingEventEntryPredicate(filter))
				.sorted(byScheduleTimeComparator())
				.collect(Collectors.toList());

		// The total is taken before slicing so the page reports every match; for example, 25
		// matches with offset 20 and pageSize 10 give total 25 and 5 items.
		int total = processingEvents.size();

		processingEvents = sublistOfPage(processingEvents, offset, pageSize);

		return Page.create(
				total,
				offset,
				processingEvents.stream()
				.map(entry -> artifactEventStorageEntryConverter.toActivity(entry, ActivityState.PROCESSING))
				.collect(Collectors.toList()));
	}

	private List<ArtifactEventStorageEntry> sublistOfPage(List<ArtifactEventStorageEntry> entries, int offset, int pageSize) {
		// Don't blow up if offset is off the end of the list.
		if (offset >= entries.size()) {
			return ImmutableList.of();
		}

		// Clamps the end to the list size: offset 20, pageSize 10 and size 25 give min(30, 25) =
		// 25, a five-item slice. subList returns a view of the sorted list, not a copy.
		int lastOffset = min(offset + pageSize, entries.size());

		return entries.subList(offset, lastOffset);
	}

	private Comparator<ArtifactEventStorageEntry> byScheduleTimeComparator() {
		// The id breaks ties between equal schedule times, so page order stays stable across
		// calls.
		return comparing(ArtifactEventStorageEntry::getScheduleTime)
				.thenComparing(ArtifactEventStorageEntry::getId);
	}

	@Override
	public void delete(String activityId) {
		checkNotNull(activityId, "Must provide activityId");
		// Looks the entry up by id and archives it on the calling thread, unlike
		// deleteAsynchronous.
		archiveService.archiveEvent(storageService.retrieve(activityId), true);
	}

	@Override
	public Future<?> deleteAsynchronous(ActivityFilter filter) {
		checkNotNull(filter, "Must provide filter");
		// The job runs on the executor, and the returned Future is the executor's handle for it.
		return executorService.submit(activityJobFactory.create(filter));
	}

	@Override
	public ActivityCounts retrieveCounts() {
		ArtifactEventStorageCounts storageCounts = storageService.retrieveCounts();
		long processingCount = activityMonitor.getProcessingCount();
		long total = getTotal(storageCounts, processingCount);

		// The fingerprint changes when either the total or the monitor's state-change count moves;
		// for example, total 42 with 7 changes gives '42-7'.
		String fingerprint = toFingerprint(total, activityMonitor.getStateChanges());

		return new ActivityCounts(total, storageCounts.getPending(), processingCount, storageCounts.getError(),
				fingerprint);
	}

	private long getTotal(ArtifactEventStorageCounts storageCounts, long processingCount) {
		// The storage service still reports processing items as pending so total isn't right.  If the processing
		// count is larger than that, it means the total isn't correct.
		return processingCount > storageCounts.getTotal() ? processingCount : storageCounts.getTotal();
	}

	private String toFingerprint(long totalCount, long changeCount) {
		return totalCount + "-" + changeCount;
	}
}
