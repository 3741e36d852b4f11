/*
 * Moves a finished artifact event out of live event storage into historical activity storage.
 * archiveEvent first deletes every application error whose participant context overlaps the
 * event's hub context. It then removes the storage entry by event id. Finally, whatever the
 * removal outcome, it records an ARCHIVED Activity and notifies listeners, but only when the entry
 * carries artifact changes. The activity's integration style comes from matching the entry's
 * integration id against the listed integrations, and the entry's error is kept only for cancelled
 * events.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.stream.Collectors.toList;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityState;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.services.artifact.event.ArtifactEventArchiveService;
import com.selvovo.services.artifact.event.HistoricalActivityStorageService;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactEventArchiveService implements ArtifactEventArchiveService {

    private final HistoricalActivityStorageService historicalStorageService;
    private final ArtifactEventStorageService artifactEventStorageService;
    private final ApplicationErrorService errorService;
    private final HubContextService contextService;
    private final IntegrationService integrationService;
    private final ActivityArchiveNotifier notifier;
    private final Logger logger;

    @Inject
    public DefaultArtifactEventArchiveService(HistoricalActivityStorageService historicalStorageService,
            ArtifactEventStorageService artifactEventStorageService, ApplicationErrorService errorService,
            HubContextService contextService, IntegrationService integrationService, ActivityArchiveNotifier notifier) {
        // Injection constructor; it supplies a logger named after this class and delegates so that
        // all checks happen in one place.
        this(historicalStorageService, artifactEventStorageService, errorService, contextService, integrationService,
                notifier, LoggerFactory.getLogger(DefaultArtifactEventArchiveService.class));
    }

    public DefaultArtifactEventArchiveService(HistoricalActivityStorageService historicalStorageService,
            ArtifactEventStorageService artifactEventStorageService, ApplicationErrorService errorService,
            HubContextService contextService, IntegrationService integrationService, ActivityArchiveNotifier notifier,
            Logger logger) {
        // Every dependency is checked with checkNotNull, so a missing collaborator fails at
        // construction with a NullPointerException rather than on the first archive call.
        this.historicalStorageService = checkNotNull(historicalStorageService);
        this.artifactEventStorageService = checkNotNull(artifactEventStorageService);
        this.errorService = checkNotNull(errorService);
        this.contextService = checkNotNull(contextService);
        this.integrationService = checkNotNull(integrationService);
        this.notifier = checkNotNull(notifier);
        this.logger = checkNotNull(logger);
    }

    @Override
    public void archiveEvent(ArtifactEventStorageEntry artifactEventStorageEntry, boolean isCancelled) {
        checkNotNull(artifactEventStorageEntry, "Must provide an artifactEventStorageEntry");
        ArtifactEvent event = artifactEventStorageEntry.getArtifactEvent();
        // Runs before the storage removal, so related errors are already cleared even when that
        // removal throws.
        removeErrors(getErrors(event));

        try {
            // A NotFoundException here means the entry is already gone; it is logged at trace
            // level and archiving continues.
            artifactEventStorageService.remove(artifactEventStorageEntry.getArtifactEvent().getId());
        } catch (NotFoundException e) {
            logger.trace(
                    MessageFormat.format("Cannot remove event {0} because the event no longer exists",
                            artifactEventStorageEntry.getArtifactEvent().getId()), e);
        } finally {
            // only store an activity for this event if there are actual changes that occurred
            if (!artifactEventStorageEntry.getArtifactChanges().isEmpty()) {
                // Only a cancelled event carries the entry's error into the activity. For example,
                // with isCancelled false the activity gets an empty error even if the entry holds
                // one. An entry with an empty change list is removed but leaves no activity.
                storeEvent(artifactEventStorageEntry, isCancelled ? artifactEventStorageEntry.getError() : empty(),
                        isCancelled);
            }
        }
    }

    /**
     * Builds a hub context from the event and keeps each error whose participant context shares at
     * least one element with it. Errors with an empty intersection are left in place.
     */
    private List<ApplicationError> getErrors(ArtifactEvent event) {
        HubContext context = this.contextService.create(event);
        return this.errorService.listApplicationErrors().stream()
                .filter(error -> !context.intersection(error.getParticipantContext()).isEmpty())
                .collect(toList());
    }

    private void removeErrors(List<ApplicationError> errors) {
        // Issues one removal call per error id; an empty list makes no calls.
        errors.stream().map(ApplicationError::getId).forEach(this.errorService::removeApplicationError);
    }

    private void storeEvent(ArtifactEventStorageEntry entry, Optional<ApplicationError> error, boolean isCancelled) {
        // The state is always ARCHIVED and the archive time is the current instant. The schedule
        // time is converted to an Instant, and the remaining values are copied from the entry and
        // its event.
        Activity activity = Activity.create(entry.getIntegrationId(), entry.getArtifactEvent().getId(), entry
                .getArtifactEvent().getSourceContext(), error, entry.getScheduleTime().toInstant(),
                entry.getProcessingCount(), entry.getArtifactEvent().getCreated(), ActivityState.ARCHIVED,
                integrationStyleOf(entry), of(Instant.now()), isCancelled, entry.getArtifactChanges(), entry
                        .getArtifactEvent().getType(), entry.getLastAttempt());

        // The activity is stored first, and then the same instance is passed to the listeners.
        historicalStorageService.add(activity);
        this.notifier.notifyListeners(activity);

    }

    private Optional<IntegrationStyle> integrationStyleOf(ArtifactEventStorageEntry eventStorageEntry) {
        // Linear scan over all integrations that takes the first one with the entry's integration
        // id. It yields empty when no listed integration has that id.
        return this.integrationService.list().stream()
                .filter(i -> i.getId().equals(eventStorageEntry.getIntegrationId())).map(Integration::getIntegrationStyle)
                .findFirst();
    }
}
