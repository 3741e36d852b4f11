/*
 * Finds the change-detection application errors that count as resolved because change detection
 * has since run successfully for their partition. resolvedErrors takes, and thereby clears, the
 * partitions recorded by the monitor, builds a HubContext for each, and keeps the errors from the
 * error service whose source is CHANGE_DETECTION and whose context matches. Because the monitor is
 * cleared on each read, a successful run is considered only once, and a second call with no new
 * successful runs returns an empty set.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorResolver;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactChangeDetectionErrorResolver extends ApplicationErrorResolver {

    private final ArtifactChangeDetectionErrorResolverMonitor changeDetectorSuccessfulRuns;
    private final ApplicationErrorService errorService;
    private final HubContextService contextService;

    @Inject
    ArtifactChangeDetectionErrorResolver(
            ApplicationErrorService errorService,
            ArtifactChangeDetectionErrorResolverMonitor changeDetectorSuccessfulRuns,
            HubContextService contextService) {
        this.errorService = checkNotNull(errorService);
        this.changeDetectorSuccessfulRuns = checkNotNull(changeDetectorSuccessfulRuns);
        this.contextService = checkNotNull(contextService);
    }

    public Set<ApplicationError> resolvedErrors() {
        // Results are collected into an immutable set, so an error matched by more than one
        // partition appears once.
        return changeDetectorSuccessfulRuns.getAndClearSuccessfulRuns().stream().flatMap(
                partition -> errorsForPartition(partition).stream())
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Retrieve all of the change detection errors for a partition.
     *
     * @param partition a non null partition.
     * @return a non null list of errors, which may be empty.
     */
    private List<ApplicationError> errorsForPartition(CollectionPartition partition) {
        // A fresh context is built for each partition so that errors are matched against that
        // partition's participant context only.
        HubContext context = contextService.create(partition);
        Predicate<ApplicationError> errorsForPartitionPredicate =
                ApplicationErrorPredicates.withSource(ErrorSource.CHANGE_DETECTION)
                        .and(ApplicationErrorPredicates.matchesParticipantContext(context));

        // The full error list is fetched and filtered again for every partition, so the work grows
        // with partitions times errors.
        return errorService.listApplicationErrors()
                .stream()
                .filter(errorsForPartitionPredicate)
                .collect(Collectors.toList());
    }
}
