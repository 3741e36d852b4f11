/*
 * Looks for application errors about invalid collection partitions whose partition now checks as
 * valid; it reports those errors as resolved and requests one processing restart that names their
 * partitions. Each call to resolvedErrors is skipped with an empty result within one hour of
 * construction, measured on the injected clock, or while the scheduled process monitor reports
 * running processes. An error is linked to its partition through the first element handle in its
 * cause context that is of a partition type and resolves. Errors with no resolvable partition, or
 * whose partition is still invalid, stay unresolved.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorResolver;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.lifecycle.ProcessingServiceRestartService;
import com.selvovo.hub.process.ScheduledProcessMonitor;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.text.MessageFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Triggers a processing restart when errors about invalid collection partitions are found whose partitions are now
 * valid.
 * 
 * Nothing is resolved during the first hour after this component is created, nor while scheduled processes are
 * running.
 */
@Component
@RefreshOnProcessingRestart
public class CollectionPartitionErrorResolver extends ApplicationErrorResolver {

    /**
     * The grace period that starts at construction, during which resolvedErrors always returns an
     * empty set.
     */
    private static final Duration DELAY = Duration.of(1, ChronoUnit.HOURS);
    
    private final Clock clock;
    private final Instant creationTime;
    private final ApplicationErrorService errorService;
    private final CollectionPartitionService collectionPartitionService;
    private final ElementHandleResolverService elementHandleResolverService;
    private final ProcessingServiceRestartService processingServiceRestartService;
    private final CollectionPartitionValidationErrorPredicates collectionPartitionValidationErrorPredicates;
    private final ScheduledProcessMonitor scheduledProcessMonitor;
    private final Logger logger;
    
    @Inject
    CollectionPartitionErrorResolver(ApplicationErrorService errorService,
            CollectionPartitionService collectionPartitionService,
            ElementHandleResolverService elementHandleResolverService,
            ProcessingServiceRestartService processingServiceRestartService,
            CollectionPartitionValidationErrorPredicates collectionPartitionValidationErrorPredicates,
            Clock clock,
            ScheduledProcessMonitor scheduledProcessMonitor) {
        // The injected constructor only adds a logger for this class; the package-private
        // constructor below accepts any logger.
        this(errorService,
                collectionPartitionService,
                elementHandleResolverService,
                processingServiceRestartService,
                collectionPartitionValidationErrorPredicates,
                clock,
                scheduledProcessMonitor,
                LoggerFactory.getLogger(CollectionPartitionErrorResolver.class));
    }
    
    CollectionPartitionErrorResolver(ApplicationErrorService errorService,
            CollectionPartitionService collectionPartitionService,
            ElementHandleResolverService elementHandleResolverService,
            ProcessingServiceRestartService processingServiceRestartService,
            CollectionPartitionValidationErrorPredicates collectionPartitionValidationErrorPredicates,
            Clock clock,
            ScheduledProcessMonitor scheduledProcessMonitor,
            Logger logger) {
        this.errorService = errorService;
        this.collectionPartitionService = collectionPartitionService;
        this.elementHandleResolverService = elementHandleResolverService;
        this.processingServiceRestartService = processingServiceRestartService;
        this.collectionPartitionValidationErrorPredicates = collectionPartitionValidationErrorPredicates;
        this.clock = clock;
        this.scheduledProcessMonitor = scheduledProcessMonitor;
        // Taken from the injected clock, the same time source isTooEarly reads, so the delay is
        // counted from construction on that clock.
        this.creationTime = Instant.now(clock);
        this.logger = logger;
    }
    
    /**
     * The checks short-circuit: when it is too early, the process monitor is not queried and
     * nothing is logged.
     */
    public Set<ApplicationError> resolvedErrors() {
        if(isTooEarly() || areScheduledProcessesRunning()){
            return ImmutableSet.of();
        }
        // The first toMap keeps every invalid-partition error, even one whose partition is empty;
        // those are dropped only in the next step, which avoids calling isPartitionValid on an
        // absent value. Collectors.toMap throws IllegalStateException if two listed errors are
        // equal.
        Map<ApplicationError, CollectionPartition> invalidPartitionErrorsWithValidPartition = errorService.listApplicationErrors().stream()
                .filter(collectionPartitionValidationErrorPredicates::isInvalidCollectionPartitionError)
                .collect(Collectors.toMap(Functions.identity(), this::getAssociatedPartition))
                .entrySet().stream()
                .filter(e -> e.getValue().isPresent())
                .filter(entry -> collectionPartitionService.isPartitionValid(entry.getValue().get()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().get()));

        // At most one restart is requested per call, and only when at least one error has a
        // partition that is now valid; the partitions' log identities are sorted so the message
        // does not depend on map order.
        if(!invalidPartitionErrorsWithValidPartition.isEmpty()){
            processingServiceRestartService.restart(MessageFormat.format("Resolving invalid partition errors for the following partitions: {0}", 
                    invalidPartitionErrorsWithValidPartition.values().stream()
                        .map(CollectionPartition::getLogIdentity)
                        .sorted()
                        .collect(Collectors.toList())));
        }
        
        // Returns the same errors that the restart message covers, or an empty set when none
        // qualified.
        return invalidPartitionErrorsWithValidPartition.keySet();
    }

    private boolean areScheduledProcessesRunning() {
        // The ids are copied into an immutable list before they are checked and logged.
        List<String> scheduledProcesses = ImmutableList.copyOf(scheduledProcessMonitor.getCurrentlyProcessingProcessIds());
        if(!scheduledProcesses.isEmpty()){
            logger.info("Delaying processing restart of resolving invalid partition errors until the following scheduled processes are completed: {}",
                    scheduledProcesses);
            return true;
        }
        return false;
    }

    private boolean isTooEarly(){
        // For a component created at 10:00 on the clock, a call at 10:59 is too early, while a
        // call at exactly 11:00 is not, because isBefore is strict.
        return Instant.now(clock).isBefore(creationTime.plus(DELAY));
    }
    
    /**
     * Handles are kept when their element class is CollectionPartition or a subtype; resolveSafely
     * yields an Optional, and handles that do not resolve are skipped. findAny picks one partition
     * when several are present.
     */
    private Optional<CollectionPartition> getAssociatedPartition(ApplicationError error){
        return error.getCauseContext().getElementHandles().stream()
            .filter(h -> CollectionPartition.class.isAssignableFrom(h.getElementClass()))
            .map(elementHandleResolverService::resolveSafely)
            .flatMap(Optional::stream)
            .map(CollectionPartition.class::cast)
            .findAny();
    }
}
