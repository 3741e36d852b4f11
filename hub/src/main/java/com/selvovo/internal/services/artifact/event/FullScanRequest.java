/*
 * Runs a requested full scan for one integration. It lists the scheduled jobs on the integration's
 * event-bus channel and keeps those whose stored partitions overlap the requested ones. It
 * schedules a requested-full-scan trigger for each of those jobs. It can also submit a task that
 * publishes change events, with every field propagated, for all artifacts of one collection.
 * Services are field-injected while the request data comes from the constructor, so the instance
 * must be injected before call runs.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.services.artifact.event.CollectionArtifactEventPublishingService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullScanRequest implements Callable<Void> {
    @Inject
    @ProcessingScope
    private HubExecutorService executorService;

    @Inject
    private HubScheduler scheduler;

    @Inject
    private ArtifactEventBus eventBus;

    @Inject
    private IntegrationService integrationService;

    @Inject
    private ArtifactChangeDetectionTriggerService triggerService;

    @Inject
    private CollectionArtifactEventPublishingService eventPublishingService;

    private final List<CollectionPartition> collectionPartitions;
    private final String integrationId;
    private final Logger logger = LoggerFactory.getLogger(FullScanRequest.class);
    private final Optional<RepositoryCollection> collectionToProcessAllArtifactsIn;

    @Override
    @Nullable
    public Void call() throws Exception {
        Integration integration = integrationService.retrieve(integrationId);
        // Jobs are looked up by the id of the integration's event-bus channel.
        List<JobDetail> jobs = scheduler.getJobs(eventBus.getChannel(integration).getId());
        List<JobDetail> matchingJobs = findJobsContainingPartitions(jobs);

        // An empty match is only logged; the optional collection-wide publish below still runs.
        if (matchingJobs.isEmpty()) {
            logger.warn(
                    "Did not schedule requested full scan on partitions {} for integration {}. No matching job found.",
                    collectionPartitions, integrationId);
        } else {
            logger.info("Full scan requested on partitions {} for integration {}.", collectionPartitions, integrationId);
        }

        // The publish is handed to the processing-scoped executor, and call returns without
        // waiting for it to finish.
        collectionToProcessAllArtifactsIn
                .ifPresent(collection -> executorService
                        .submit(() -> eventPublishingService
                                .publishArtifactChangeEventWithPropagateAllFields(integration, collection)));

        // Each matching job gets its own trigger, derived from that job, so one request can
        // schedule several scans.
        matchingJobs.stream().forEach((job) -> {
            Trigger requestedFullScanTrigger = triggerService.createRequestedFullScanTrigger(job);
            scheduler.schedule(requestedFullScanTrigger);
        });
        return null;
    }

    private List<JobDetail> findJobsContainingPartitions(List<JobDetail> jobs) {
        return jobs.stream().filter((job) -> {
            JobDataMap jobDataMap = job.getJobDataMap();
            @SuppressWarnings("unchecked")
            List<CollectionPartition> collectionPartitionsForJob = (List<CollectionPartition>) jobDataMap
                    .get("collectionPartitions");
            // A job matches when its "collectionPartitions" entry shares at least one partition
            // with the request; for example, job [p1, p2] against request [p2, p3] matches on p2.
            return !Collections.disjoint(collectionPartitionsForJob, collectionPartitions);
        }).collect(Collectors.toList());
    }

    /**
     * The partition list and optional collection are stored as given. The integration is resolved
     * by id only when call runs.
     */
    public FullScanRequest(List<CollectionPartition> collectionPartitions, String integrationId,
            Optional<RepositoryCollection> collectionToProcessAllArtifactsIn) {
        this.collectionPartitions = collectionPartitions;
        this.integrationId = integrationId;
        this.collectionToProcessAllArtifactsIn = collectionToProcessAllArtifactsIn;
    }

}
