/*
 * Turns failed artifact events into error filters and manages those filters. A single event is
 * filtered on the calling thread. Bulk filtering runs as a submitted task that walks the matching
 * events page by page through an inner iterable. Within one run it creates at most one filter per
 * integration, artifact handle and error message. When the activity settings disable auto-retry of
 * ignored activities, each filtered event's schedule is pushed out to the maximum delay. Listing,
 * paging and bulk deletion go through the store of event and filter pairs, and filtered events can
 * later be rescheduled or stopped.
 */
package com.selvovo.internal.services.activity;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityErrorFilter;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.activity.ActivitySettingsService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.internal.services.artifact.event.ProcessingDelayStrategy;
import com.selvovo.services.activity.ActivityErrorFilterService;
import com.selvovo.services.artifact.event.ArtifactEventAndFilterEntryPair;
import com.selvovo.services.artifact.event.ArtifactEventAndFilterEntryPairStorageService;

import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultActivityErrorFilterService implements ActivityErrorFilterService {
    private final ArtifactEventErrorFilterService artifactEventErrorFilterService;
    private final ArtifactEventErrorFilterStorageService artifactEventErrorFilterStorageService;
    private final ArtifactEventStorageService artifactEventStorageService;
    private final ArtifactEventStorageEntryConverter artifactEventStorageEntryConverter;
    private final ActivityFilterConverter activityFilterConverter;
    private final HubExecutorService executorService;
    private final ArtifactEventAndFilterEntryPairStorageService artifactEventAndFilterPairStorageService;

    /**
     * Iterates the events matched by one storage filter in pages of PAGE_SIZE, asking the storage
     * service for each page itself; each bulk run creates its own instance.
     */
    private class ArtifactEventStorageEntryIterable extends StorageServiceIterable<ArtifactEventStorageEntry> {
        private static final int PAGE_SIZE = 2000;
        private final ArtifactEventStorageFilter artifactEventStorageFilter;

        ArtifactEventStorageEntryIterable(ArtifactEventStorageFilter artifactEventStorageFilter) {
            super(PAGE_SIZE);
            this.artifactEventStorageFilter = checkNotNull(artifactEventStorageFilter);
        }

        /**
         * Count of visited entries that were left unfiltered, used as the read offset for the next
         * page. For example, if two entries on the first page lack an artifact handle, the next
         * page is requested from offset 2, which skips exactly those two.
         */
        private int keptCount = 0;

        /**
         * Records an entry that stays matched by the filter after being visited.
         */
        private void markKept() {
            keptCount++;
        }

        /**
         * Reads past the entries that stay matched, relying on each handled entry dropping out of
         * the filter.
         */
        @Override
        protected Page<ArtifactEventStorageEntry> fetchPage(final int offSet, final int pageSize) {
            // every page is read after the entries kept so far; offSet is not used
            return artifactEventStorageService.list(keptCount, pageSize, artifactEventStorageFilter);
        }
    }

    /**
     * Identity key for an error filter made of integration ID, artifact handle and error message.
     * Equality and hash code both use all three fields, so instances can be HashSet members for
     * deduplicating within one bulk run.
     */
    private static class FilterIdentifyingFields {
        private final String integrationId;
        private final ArtifactHandle handle;
        private final String errorMessage;

        FilterIdentifyingFields(final String integrationId, final ArtifactHandle handle, final String errorMessage) {
            this.integrationId = checkNotNull(integrationId);
            this.handle = checkNotNull(handle);
            this.errorMessage = checkNotNull(errorMessage);
        }

        /**
         * Calls get() on both the artifact handle and the error Optionals, so it throws
         * NoSuchElementException when the event has no handle or no error; the bulk loop checks
         * the handle before calling it.
         */
        public FilterIdentifyingFields(final ArtifactEventStorageEntry eventEntry) {
            this(eventEntry.getIntegrationId(), eventEntry.getArtifactEvent().getArtifactHandle().get(),
                    eventEntry.getError().get().getMessage());
        }

        @Override
        public boolean equals(final @Nullable Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            FilterIdentifyingFields other = (FilterIdentifyingFields) obj;
            return integrationId.equals(other.integrationId) && handle.equals(other.handle)
                    && errorMessage.equals(other.errorMessage);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(integrationId, handle, errorMessage);
        }
    }

    /**
     * Both filter-creating paths hold this lock, so within this instance a single-activity filter
     * and a bulk run never create filters at the same time, and two bulk runs do not interleave
     * their page reads.
     */
    private final Object filterActivitiesLock = new Object();
    private final ActivitySettingsService settingsService;
	private final ProcessingDelayStrategy processingDelayStrategy;

    @Inject
    public DefaultActivityErrorFilterService(
            final ArtifactEventErrorFilterService artifactEventErrorFilterService,
            final ArtifactEventErrorFilterStorageService artifactEventErrorFilterStorageService,
            final ArtifactEventStorageService artifactEventStorageService,
            final ArtifactEventStorageEntryConverter artifactEventStorageEntryConverter,
            final ActivityFilterConverter activityFilterConverter,
            @RestScope final HubExecutorService executorService,
            final ArtifactEventAndFilterEntryPairStorageService artifactEventAndFilterPairStorageService,
            final ActivitySettingsService settingsService, final ProcessingDelayStrategy processingDelayStrategy) {
        this.artifactEventErrorFilterService = checkNotNull(artifactEventErrorFilterService);
        this.artifactEventErrorFilterStorageService = checkNotNull(artifactEventErrorFilterStorageService);
        this.artifactEventStorageService = checkNotNull(artifactEventStorageService);
        this.artifactEventStorageEntryConverter = checkNotNull(artifactEventStorageEntryConverter);
        this.activityFilterConverter = checkNotNull(activityFilterConverter);
        this.executorService = checkNotNull(executorService);
        this.artifactEventAndFilterPairStorageService = artifactEventAndFilterPairStorageService;
        this.settingsService = settingsService;
		this.processingDelayStrategy = processingDelayStrategy;
    }

    @Override
    public void filterErrorOnActivity(String activityId) {
        checkNotNull(activityId, "Must provide activityId");
        // The event lookup, filter creation and optional stop all happen under the shared lock on
        // the calling thread.
        synchronized (filterActivitiesLock) {
            final ArtifactEventStorageEntry eventEntry = artifactEventStorageService.retrieve(activityId);
            artifactEventErrorFilterService.createFilterForErrorOnEvent(eventEntry);
            scheduleEventStoppedForDisabledAutoRetry(eventEntry);
        }
    }

    @Override
    public Future<?> filterErrorsOnActivities(ActivityFilter activityFilter) {
        checkNotNull(activityFilter, "Must provide activityFilter");
        // The checks run on the calling thread, so a null or non-WITH_FAILURE filter throws here
        // rather than inside the returned Future; the work itself runs on the injected executor
        // and its outcome is seen through the Future.
        checkActivityFilterIsError(activityFilter);
        return executorService.submit(() -> {
            synchronized (filterActivitiesLock) {
                // Keys already covered in this run; the set lives only for the task and starts
                // empty on each call.
                Set<FilterIdentifyingFields> storedFilters = new HashSet<>();
                ArtifactEventStorageEntryIterable entries = new ArtifactEventStorageEntryIterable(
                        activityFilterConverter.toStorageServiceFilter(activityFilter));
                for (ArtifactEventStorageEntry artifactEventStorageEntry : entries) {
                    // An event without a handle cannot form a key, so it gets no filter and stays
                    // in the result set; markKept moves the next page's offset past it.
                    if (artifactEventStorageEntry.getArtifactEvent().getArtifactHandle().isPresent()) {
                        FilterIdentifyingFields currentFilter = new FilterIdentifyingFields(artifactEventStorageEntry);
                        // Only the first event per key creates a filter; later duplicates are
                        // neither filtered nor stopped here, but that filter drops them out of
                        // the list as well.
                        if (!storedFilters.contains(currentFilter)) {
                            ArtifactEventErrorFilterEntry addedFilter = artifactEventErrorFilterService
                                    .createFilterForErrorOnEvent(artifactEventStorageEntry);
                            scheduleEventStoppedForDisabledAutoRetry(artifactEventStorageEntry);
                            storedFilters.add(currentFilter);
                            // When the new filter names an associated handle, a key with that
                            // handle, the filter's integration ID and its error message is
                            // recorded too. A later event on the associated artifact with the same
                            // integration and message then creates no second filter in this run.
                            addedFilter.getAssociatedHandle().ifPresent(
                                    associatedHandle -> storedFilters.add(new FilterIdentifyingFields(addedFilter
                                            .getIntegrationId(), associatedHandle, addedFilter.getErrorMessage())));
                        }
                    } else {
                        entries.markKept();
                    }
                }
            }
        });
    }

    @Override
    public List<ActivityErrorFilter> getActivityErrorFilters() {
        // Maps every stored pair into an immutable list; a pair whose event is absent yields an
        // ActivityErrorFilter with an empty activity.
        return artifactEventAndFilterPairStorageService.listAll().stream().map(this::toActivityErrorFilter)
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public Page<ActivityErrorFilter> getActivityErrorFilterPage(int offset, int pageSize, ActivityFilter filter) {
        checkNotNull(offset, "Must provide offset");
        checkNotNull(pageSize, "Must provide pageSize");
        checkNotNull(filter, "Must provide activityFilter");
        // Only IGNORED_WITH_FAILURE is accepted here, whereas filter creation takes WITH_FAILURE;
        // any other or absent state throws IllegalArgumentException.
        checkActivityFilterIsIgnoredError(filter);
        final Page<ArtifactEventAndFilterEntryPair> pageOfPairs = artifactEventAndFilterPairStorageService.list(offset,
                pageSize, activityFilterConverter.toErrorFilterStorageServiceFilter(filter));
        final List<ActivityErrorFilter> activities = pageOfPairs.getItems().stream().map(this::toActivityErrorFilter)
                .collect(ImmutableList.toImmutableList());
        // Total and offset come unchanged from the page of pairs, which holds one activity filter
        // per pair.
        return Page.create(pageOfPairs.getTotal(), pageOfPairs.getOffset(), activities);
    }

    @Override
    public void delete(String id) {
        checkNotNull(id, "Must provide id");
        // Deletes a single filter by its ID through the filter store; the events it matched are
        // not touched here.
        artifactEventErrorFilterStorageService.delete(id);
    }

    @Override
    public void delete(ActivityFilter activityFilter) {
        checkNotNull(activityFilter, "Must provide activityFilter");
        checkActivityFilterIsIgnoredError(activityFilter);
        // Deletes every filter whose paired event matches the converted filter.
        artifactEventAndFilterPairStorageService.deleteAllFiltersWithMatchingEvents(
                activityFilterConverter.toErrorFilterStorageServiceFilter(activityFilter));
    }

    @Override
    public void rescheduleFilteredActivities() {
        // flatMap(Optional::stream) drops pairs whose event is absent, so only filters with a
        // stored event are rescheduled.
        artifactEventAndFilterPairStorageService.listAll().stream().map(pair -> pair.getEvent()).flatMap(Optional::stream)
                .forEach(event -> {
					// The delay depends only on the event's processing count, and the second
					// argument is passed empty.
					long processingDelay = processingDelayStrategy.calculateProcessingDelay(event.getProcessingCount(), Optional.empty());
					// The new time is the last attempt plus the delay, or now plus the delay when
					// the event has no last attempt; for example, a last attempt at 12:00:00 with
					// a 30000 ms delay gives 12:00:30.
					Date newProcessingDate = event.getLastAttempt().map(instant -> Date.from(instant.plusMillis(processingDelay)))
														.orElse(Date.from(Instant.now().plusMillis(processingDelay)));
					artifactEventStorageService.update(event.withScheduleTime(newProcessingDate));
				});
    }

    @Override
    public void stopFilteredActivities() {
		// Stops every filtered event that still exists, whatever the auto-retry setting, unlike
		// the path taken when filters are created.
		artifactEventAndFilterPairStorageService.listAll().stream().map(pair -> pair.getEvent()).flatMap(Optional::stream)
														.forEach(event -> scheduleEventStopped(event));
    }

    /**
     * Bulk filter creation requires a present WITH_FAILURE event state; otherwise checkArgument
     * throws IllegalArgumentException with the message shown.
     */
    private void checkActivityFilterIsError(ActivityFilter activityFilter) {
        final Optional<ActivityFilter.EventState> eventState = activityFilter.getEventState();
        checkArgument(
                eventState.isPresent() && eventState.get().equals(ActivityFilter.EventState.WITH_FAILURE),
                "activityFilter eventState must be WITH_FAILURE");
    }

    /**
     * Paging and bulk deletion of filters require IGNORED_WITH_FAILURE; an absent state fails the
     * same way as a different one.
     */
    private void checkActivityFilterIsIgnoredError(ActivityFilter activityFilter) {
        final Optional<ActivityFilter.EventState> eventState = activityFilter.getEventState();
        checkArgument(
                eventState.isPresent() && eventState.get().equals(ActivityFilter.EventState.IGNORED_WITH_FAILURE),
                "activityFilter eventState must be IGNORED_WITH_FAILURE");
    }

    /**
     * Copies ID, handle, associated handle, integration ID and error message from the filter, and
     * converts the event into an Activity when it is present.
     */
    private ActivityErrorFilter toActivityErrorFilter(ArtifactEventAndFilterEntryPair pair) {
        final Optional<Activity> activity = pair.getEvent().map(artifactEventStorageEntryConverter::toActivity);
        return new ActivityErrorFilter(pair.getFilter().getId(), pair.getFilter().getArtifactHandle(), pair.getFilter().getAssociatedHandle(),
                pair.getFilter().getIntegrationId(), pair.getFilter().getErrorMessage(), activity);
    }

    /**
     * Reads the settings anew on each call, so a settings change applies to the next filtered
     * event, even within a running bulk pass.
     */
    private boolean isAutoRetryIgnoredActivity() {
        return settingsService.retrieve().isAutoRetryIgnoredActivity();
    }

    /**
     * When auto-retry of ignored activities is enabled, the event keeps its current schedule;
     * otherwise it is stopped.
     */
    private void scheduleEventStoppedForDisabledAutoRetry(ArtifactEventStorageEntry artifactEventStorageEntry) {
        if (!isAutoRetryIgnoredActivity()) {
            scheduleEventStopped(artifactEventStorageEntry);
        }
    }

    private void scheduleEventStopped(ArtifactEventStorageEntry artifactEventStorageEntry) {
        // Stopping means rescheduling with SCHEDULING_DELAY_MAX_MILLIS as the delay and writing
        // the entry back; the event is not deleted.
        final ArtifactEventStorageEntry stoppedEvent = artifactEventStorageEntry.withScheduleTime(ArtifactEventStorageEntry.SCHEDULING_DELAY_MAX_MILLIS, TimeUnit.MILLISECONDS);
        artifactEventStorageService.update(stoppedEvent);
    }
}
