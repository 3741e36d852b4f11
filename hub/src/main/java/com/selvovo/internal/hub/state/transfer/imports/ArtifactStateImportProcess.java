/*
 * Tracks a previously started artifact state import until the hub has processed every event it
 * created, and reports progress as the remaining count shrinks. run first rejects a disabled
 * integration. It then polls artifactEventStorageService at a fixed interval for the number of
 * unprocessed events tied to the integration and the scheduled process id. Each drop in that
 * number is turned into completed work on the progress tracker. The loop ends only when the count
 * reaches zero, so run blocks its thread until then.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.state.transfer.exceptions.ArtifactStateImportIntegrationNotRunningException;

import java.time.Duration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactStateImportProcess extends com.selvovo.hub.process.Process<ArtifactStateImportProcessModel> {
    /**
     * The display data factory compares process types against this instance to decide which
     * scheduled processes it can render.
     */
    public static final ProcessType TYPE = ProcessType.create("missing-stored-artifact-retrieve",
            "Artifact Pair Import", ArtifactStateImportProcess.class, ArtifactStateImportProcessModel.class);

    /**
     * Polling interval used by the injected constructor.
     */
    private static final Duration DEFAULT_TIME_BETWEEN_STATE_CHECKS = Duration.ofSeconds(10);

    private final ArtifactEventStorageService artifactEventStorageService;
    private final IntegrationService integrationService;
    private final IntegrationScenarioService integrationScenarioService;
    private final HubContextService contextService;
    /**
     * Kept in milliseconds because Thread.sleep takes a long millisecond count.
     */
    private final long timeBetweenStateChecks;

    @Inject
    ArtifactStateImportProcess(ArtifactEventStorageService artifactEventStorageService,
            IntegrationService integrationService, IntegrationScenarioService integrationScenarioService,
            HubContextService contextService) {
        this(artifactEventStorageService, integrationService, DEFAULT_TIME_BETWEEN_STATE_CHECKS,
                integrationScenarioService, contextService);
    }

    /**
     * Package-private constructor that lets callers choose the polling interval. The interval must
     * be non-null because toMillis is called on it, and each service is null-checked.
     */
    ArtifactStateImportProcess(ArtifactEventStorageService artifactEventStorageService,
            IntegrationService integrationService, Duration timeBetweenStateChecks,
            IntegrationScenarioService integrationScenarioService, HubContextService contextService) {
        super(TYPE);
        this.integrationService = Preconditions.checkNotNull(integrationService);
        this.artifactEventStorageService = Preconditions.checkNotNull(artifactEventStorageService);
        this.integrationScenarioService = Preconditions.checkNotNull(integrationScenarioService);
        this.contextService = Preconditions.checkNotNull(contextService);
        this.timeBetweenStateChecks = timeBetweenStateChecks.toMillis();
    }

    @Override
    public void run(ProgressTracker progressTracker, ArtifactStateImportProcessModel artifactStateImportProcessModel) {
        Integration integration = integrationService.retrieve(artifactStateImportProcessModel.getIntegrationId());
        // Fails fast, before any waiting, with the enclosing scenario's name, or the integration
        // id when that name is null.
        validateIntegrationRunning(integration);

        String scheduledProcessId = artifactStateImportProcessModel.getScheduledProcessId();

        // currentEventsLeftToProcess is the baseline already reported to progress;
        // totalEventsLeftToComplete is the latest count read from storage.
        int currentEventsLeftToProcess = artifactStateImportProcessModel.getNumberOfEventsCreated();
        int totalEventsLeftToComplete = currentEventsLeftToProcess;

        // The progress total is the number of events the import created, so the increments below
        // add up to exactly that total once storage reports zero.
        try (Progress progress = progressTracker.start(artifactStateImportProcessModel.getNumberOfEventsCreated())) {
            // This is a do-while loop, so at least one wait and one storage check happen even when
            // no events were created.
            do {
                waitBeforeCheckingStateAgain();

                totalEventsLeftToComplete = retrieveTotalMissingEvents(integration, scheduledProcessId);

                // Only decreases are reported. Starting at 100, a reading of 70 adds 30 and makes
                // 70 the baseline. A later reading of 80 adds nothing and keeps the baseline at
                // 70. A reading of 0 then adds the remaining 70.
                int eventsCompleted = currentEventsLeftToProcess - totalEventsLeftToComplete;
                if (eventsCompleted > 0) {
                    progress.incrementWorkCompleted(eventsCompleted);
                    currentEventsLeftToProcess -= eventsCompleted;
                }
            } while (totalEventsLeftToComplete > 0);
        }
    }

    private void validateIntegrationRunning(Integration integration) {
        if (!integration.isEnabled()) {
            String name = MoreObjects
                    .firstNonNull(integrationScenarioService.findEnclosingIntegrationScenario(integration.getId())
                            .getName(), integration.getId());

            throw new ArtifactStateImportIntegrationNotRunningException(name, contextService.create(integration));
        }
    }

    /**
     * Counts unprocessed events, observe events included, for this integration and scheduled
     * process. Only the total of the returned result is read.
     */
    int retrieveTotalMissingEvents(Integration integration, String scheduledProcessId) {
        return artifactEventStorageService.list(0, 1,
                ArtifactEventStorageFilter.builder().integrationIds(Lists.newArrayList(integration.getId()))
                        .scheduledProcessId(scheduledProcessId)
                        .eventState(ArtifactEventStorageFilter.EventState.UNPROCESSED)
                        .includeObserveEvents().create()).getTotal();
    }

    /**
     * The sleep goes through CheckedExecutor.run, so run neither declares nor catches
     * Thread.sleep's checked InterruptedException.
     */
    private void waitBeforeCheckingStateAgain() {
        CheckedExecutor.run(() -> Thread.sleep(timeBetweenStateChecks));
    }
}
