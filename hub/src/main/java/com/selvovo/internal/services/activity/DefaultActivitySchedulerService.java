/*
 * Moves activities to the front of the processing queue and triggers processing. Prioritizing
 * reschedules every event a filter matches, in batches. Retrying reschedules one event. Removing
 * artifact state first deletes the source-to-target association, the stored source artifact and
 * the filter references to the target in one transaction, then retries. Each path sets the
 * schedule time to the earlier of now and the earliest stored schedule time, then asynchronously
 * asks the integration's event channel to process.
 */
package com.selvovo.internal.services.activity;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.activity.ActivityFilter;
import com.selvovo.hub.activity.ActivitySchedulerService;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.Date;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultActivitySchedulerService implements ActivitySchedulerService {
    /**
     * Number of events rescheduled per storage call during prioritize.
     */
    static final int BATCH_SIZE = 1000;

    private final IntegrationService integrationService;
    private final ArtifactEventStorageService eventStorageService;
    private final ArtifactAssociationStorageService artifactAssociationStorageService;
    private final ArtifactStorageService artifactStorageService;
    private final ArtifactEventErrorFilterStorageService filterStorageService;
    private final ArtifactProvider artifactProvider;
    private final ArtifactEventBus artifactEventBus;
    private final ActivityFilterConverter activityFilterConverter;
    private final TransactionalExecutor transactionalExecutor;
    private final ProcessingServiceExecutorService processingServiceExecutorService;
    private final ScheduledExecutorService scheduledExecutorService;

    @Inject
    DefaultActivitySchedulerService(
            final IntegrationService integrationService,
            final ArtifactEventStorageService eventStorageService,
            final ArtifactAssociationStorageService artifactAssociationStorageService,
            final ArtifactStorageService artifactStorageService,
            final ArtifactEventBus artifactEventBus,
            final ArtifactEventErrorFilterStorageService filterStorageService,
            final ArtifactProvider artifactProvider,
            final ActivityFilterConverter activityFilterConverter,
            final TransactionalExecutor transactionalExecutor,
            final ProcessingServiceExecutorService processingServiceExecutorService,
            final ScheduledExecutorService scheduledExecutorService) {
        this.integrationService = integrationService;
        this.eventStorageService = eventStorageService;
        this.artifactAssociationStorageService = artifactAssociationStorageService;
        this.artifactStorageService = artifactStorageService;
        this.artifactEventBus = artifactEventBus;
        this.filterStorageService = filterStorageService;
        this.artifactProvider = artifactProvider;
        this.activityFilterConverter = activityFilterConverter;
        this.transactionalExecutor = transactionalExecutor;
        this.processingServiceExecutorService = processingServiceExecutorService;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    @Override
    public int prioritize(final ActivityFilter filter) {
        checkNotNull(filter, "Must provide filter");
        // A filter with a created time frame is rejected with IllegalArgumentException.
        checkValidFilter(filter);

        final Date newScheduleTime = calculatePrioritizedScheduleTime();
        final ArtifactEventStorageFilter activityFilter = activityFilterConverter.toStorageServiceFilter(filter);
        // A one-item page is read only for its total count.
        final int totalEntries = eventStorageService.list(0, 1, activityFilter).getTotal();
        // With no matching events nothing is scheduled and no processing is triggered.
        if (totalEntries == 0) {
            return 0;
        }
        // One pass more than the number of whole batches: 2500 matches give 3 passes, and exactly
        // 2000 also give 3. The scheduled count sums what each pass reports.
        final int numPages = (totalEntries / BATCH_SIZE) + 1;
        int scheduled = 0;
        // each batch is scheduled from offset 0
        for (int currentPage = 0; currentPage < numPages; currentPage++) {
            scheduled += eventStorageService.schedule(activityFilter, newScheduleTime, 0, BATCH_SIZE);
        }

        if (scheduled > 0) {
            // Once anything was scheduled, processing is triggered for every integration, not only
            // those whose events matched.
            for (Integration integration : integrationService.list()) {
                scheduleProcessingAsync(integration.getId());
            }
        }
        return scheduled;
    }

    public void retry(String activityId) {
        checkNotNull(activityId, "Must provide activityId");
        final ArtifactEventStorageEntry eventStorageEntry = eventStorageService.retrieve(activityId);
        retry(eventStorageEntry);
    }

    public void removeArtifactStateAndReschedule(String activityId) throws NotFoundException {
        checkNotNull(activityId, "Must provide activityId");
        final ArtifactEventStorageEntry eventStorageEntry = eventStorageService.retrieve(activityId);
        final Integration integration = integrationService.retrieve(eventStorageEntry.getIntegrationId());
        final Optional<ArtifactHandle> sourceHandle = eventStorageEntry.getArtifactEvent().getArtifactHandle();
        // The target handle comes from the stored association of the source handle within this
        // integration; no association gives an empty target.
        final Optional<ArtifactHandle> associatedTargetHandle = sourceHandle.flatMap(getAssociatedHandle(integration));
        // if we don't have both source and target, don't do anything
        if (sourceHandle.isPresent() && associatedTargetHandle.isPresent()) {
            // The association, the stored state of the source artifact and the filter references
            // to the target handle are all removed in one transaction.
            transactionalExecutor.invokeInTransaction(() -> {
                deleteAssociation(sourceHandle.get(), associatedTargetHandle.get(), integration);
                artifactStorageService.delete(integration, sourceHandle.get());
                filterStorageService.removeHandleReferences(associatedTargetHandle.get(), integration.getId());
                return true;
            });
            // Retry runs only after the transaction returns, so the event is rescheduled once the
            // state has been removed.
            retry(eventStorageEntry);
        }
    }

    private void checkValidFilter(final ActivityFilter filter) {
        checkArgument(!filter.getCreatedTimeFrame().isPresent(), "Timeframe must not be present on filter");
    }

    /**
     * Returned as a function so it can be passed to Optional.flatMap.
     */
    private Function<ArtifactHandle, Optional<ArtifactHandle>> getAssociatedHandle(final Integration integration) {
        return sourceHandle -> artifactAssociationStorageService.retrieve(integration, sourceHandle).map(
                ArtifactAssociation::getAssociatedHandle);
    }

    private void deleteAssociation(final ArtifactHandle sourceHandle, final ArtifactHandle associatedTargetHandle,
                                   final Integration integration) {
        // The association may only be dropped when the target artifact is gone; otherwise
        // IllegalStateException is thrown before anything in the transaction is deleted.
        checkState(!artifactExists(associatedTargetHandle),
                "Cannot recreate deleted target artifact when target artifact still exists");
        artifactAssociationStorageService.delete(integration, sourceHandle);
    }

    private boolean artifactExists(final ArtifactHandle handle) {
        // Only an InvalidArtifactEventException caused by ArtifactNotFoundException counts as
        // absent. A successful read or any other cause counts as present, and other exception
        // types propagate.
        try {
            artifactProvider.retrieveArtifactWithStandardFields(handle, StandardFields.SUMMARY);
            return true;
        } catch (InvalidArtifactEventException e) {
            return !(e.getCause() instanceof ArtifactNotFoundException);
        }
    }

    private void retry(ArtifactEventStorageEntry eventStorageEntry) {
        final Date newScheduleTime = calculatePrioritizedScheduleTime();
        try {
            // The new schedule time is written first, so processing is triggered only if the
            // update succeeded.
            eventStorageService.update(eventStorageEntry.withScheduleTime(newScheduleTime));
        } catch (NotFoundException e) {
            // entry no longer exists, nothing to reschedule
            return;
        }
        scheduleProcessingAsync(eventStorageEntry.getIntegrationId());
    }

    /**
     * Takes the earliest stored schedule time, or now when none exists, and caps it at now. For
     * example, an earliest time of 10:00 with now at 10:05 gives 10:00, while 10:10 gives 10:05.
     * The event is thus never scheduled in the future and lands at or before every stored event.
     */
    private Date calculatePrioritizedScheduleTime() {
        Optional<Date> earliestScheduleTime = eventStorageService.retrieveEarliestScheduleTime();
        final Date currentDate = new Date();
        Date newScheduleTime = earliestScheduleTime.orElseGet(() -> currentDate);
        if (newScheduleTime.after(currentDate)) {
            newScheduleTime = currentDate;
        }
        return newScheduleTime;
    }

    /**
     * Two hops: the scheduled executor runs a task that hands the channel call to the processing
     * executor, so the caller does not wait. If the integration has no channel, nothing happens.
     */
    private void scheduleProcessingAsync(final String integrationId) {
        scheduledExecutorService.submit(() -> {
            processingServiceExecutorService.submit(() -> {
                artifactEventBus.getChannel(integrationId).ifPresent(ArtifactEventChannel::scheduleProcessing);
                return true;
            });
        });
    }
}
