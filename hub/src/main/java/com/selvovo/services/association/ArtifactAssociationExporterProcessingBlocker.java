package com.selvovo.services.association;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.services.activity.ArtifactEventActivityMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.stereotype.Component;

/**
 * Component responsible for blocking/unblocking the processing of artifact associations of a given integration.
 */
@Component
public class ArtifactAssociationExporterProcessingBlocker {

    private final Logger logger = LoggerFactory.getLogger(ArtifactAssociationExporterProcessingBlocker.class);

    private final ArtifactEventActivityMonitor activityMonitor;
    private final IntegrationScenarioService integrationScenarioService;
    private final LabelProvider labelProvider;
    private final RetryTemplate retryTemplate;

    /**
     * A list, not a set, so concurrent exports of the same integration each add an entry; one
     * unblock removes only one entry, and the gate stays closed until all are removed.
     */
    private final List<String> integrationsMarkedAsBlocked = Collections.synchronizedList(new ArrayList<>());

    ArtifactAssociationExporterProcessingBlocker(ArtifactEventActivityMonitor activityMonitor,
            IntegrationScenarioService integrationScenarioService, LabelProvider labelProvider,
            @Qualifier("retry.artifactAssociationProcessingBlocker") RetryTemplate retryTemplate) {
        this.activityMonitor = activityMonitor;
        this.integrationScenarioService = integrationScenarioService;
        this.labelProvider = labelProvider;
        this.retryTemplate = retryTemplate;
    }

    /**
     * Waits (with retries) for an integration to be fully blocked before returning.
     * 
     * @param integrationId
     * @throws ValidationException
     *             if integration is not blocked after the retry policies expire.
     */
    void waitAndBlockIntegrationFromProcessing(String integrationId) {
        // The mark is added before waiting, so the gate rejects new work for this integration
        // while in-flight entries drain.
        integrationsMarkedAsBlocked.add(integrationId);

        try {
            waitForIntegrationToBeFullyBlocked(integrationId, getIntegrationName(integrationId));
        } catch (ValidationException e) {
            // Since the process of blocking failed, we should unblock the integration so that its events can be processed.
            unblockIntegrationFromProcessing(integrationId);
            throw e;
        }
    }

    /**
     * Stop blocking integration so that its events can be processed again.
     */
    void unblockIntegrationFromProcessing(String integrationId) {
        integrationsMarkedAsBlocked.remove(integrationId);
    }

    /**
     * Checks if integration associations should be block or not.
     * 
     * @param integrationId
     */
    public boolean isIntegrationMarkedAsBlocked(String integrationId) {
        return integrationsMarkedAsBlocked.contains(integrationId);
    }

    /**
     * Look up the activity monitor and verify that the integration is indeed waiting to be processed and not already
     * being processed. Throws an validation status exception if it is.
     */
    private void waitForIntegrationToBeFullyBlocked(String integrationId, String integrationName) {
        // Each attempt throws while any processing entry belongs to the integration; once the
        // retry template gives up, that last exception reaches the caller.
        retryTemplate.execute(context -> {
            long count = activityMonitor.getProcessingEntries().stream()
                    .filter(e -> e.getIntegrationId().equals(integrationId)).count();

            logger.debug("Waiting for integration {} to be fully blocked. Count = {} | Attempt {}.",
                    integrationId, count, context.getRetryCount());

            if (count > 0) {
                throw ValidationStatus.builder()
                        .add("The processing integration ({0}) needs to be stopped in order to export its artifact associations.",
                                integrationName)
                        .toException();
            }

            // The callback result is unused; returning normally ends the retries.
            return null;
        });
    }

    private String getIntegrationName(String integrationId) {
        // Resolved before waiting so the error message can show the scenario label instead of the
        // id.
        IntegrationScenario integrationScenario = integrationScenarioService.findEnclosingIntegrationScenario(
                integrationId);
        return labelProvider.getLabel(integrationScenario);
    }

}
