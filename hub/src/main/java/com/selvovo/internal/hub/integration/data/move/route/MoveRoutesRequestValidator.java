/*
 * Rejects a request to move routes between integrations by throwing a ValidationException built
 * from ValidationStatus, before anything is changed. validateRequest first refuses the request
 * when either the source or the target integration has configuration-migration or
 * persistence-migration errors. It then checks the request's left-to-right and right-to-left
 * routes against the matching collection pairs of the source integration. For each partition the
 * moved routes touch, a partial move whose endpoints name containers passes only when the
 * containment hierarchy of that partition can be accessed. The source integration must have
 * exactly one left and one right collection, or the pair lookup fails with its own validation
 * error.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.base.Predicates;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.route.MoveRoutesRequest;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.integration.route.Routing;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MoveRoutesRequestValidator {

    private final IntegrationService integrationService;

    private final CollectionPartitionService collectionPartitionService;

    private final ContainerConnectionService containerConnectionService;

    private final RouteEqualityService routeEqualityService;

    private final RouteGrouper routeGrouper;

    private final ApplicationErrorService errorService;

    private final LabelProvider labelProvider;

    private final HubContextService contextService;

    @Inject
    MoveRoutesRequestValidator(IntegrationService integrationService,
            CollectionPartitionService collectionPartitionService, ContainerConnectionService containerConnectionService,
            RouteEqualityService routeEqualityService, RouteGrouper routeGrouper,
            ApplicationErrorService errorService, LabelProvider labelProvider, HubContextService contextService) {
        this.integrationService = integrationService;
        this.collectionPartitionService = collectionPartitionService;
        this.containerConnectionService = containerConnectionService;
        this.routeEqualityService = routeEqualityService;
        this.routeGrouper = routeGrouper;
        this.errorService = errorService;
        this.labelProvider = labelProvider;
        this.contextService = contextService;
    }

    /**
     * Both migration checks run before any route check, so a migration error is reported even when
     * the routes are also invalid. Only the source integration's pairs are used to judge the
     * routes.
     */
    public void validateRequest(MoveRoutesRequest request) throws ValidationException {
        Integration sourceIntegration = integrationService.retrieve(request.getSourceIntegrationId());

        validateIntegrationDoesNotHaveMigrationErrors(sourceIntegration);
        validateIntegrationDoesNotHaveMigrationErrors(integrationService.retrieve(request.getTargetIntegrationId()));

        validateRoutesInRequest(getLeftToRightPair(sourceIntegration), request.getLeftToRightRoutes());

        validateRoutesInRequest(getRightToLeftPair(sourceIntegration), request.getRightToLeftRoutes());
    }

    private void validateIntegrationDoesNotHaveMigrationErrors(Integration integration) {
        if (integrationHasMigrationErrors(integration)) {
            throw ValidationStatus.builder().add("Cannot move routes. Integration \"{0}\" has migration errors.", labelProvider.getLabel(integration)).toException();
        }
    }

    /**
     * Builds a context for the integration and scans every application error listed by
     * errorService. It returns true if any error from either migration source has a cause context
     * matching that context; errors from other sources are ignored.
     */
    private boolean integrationHasMigrationErrors(Integration integration) {
        HubContext context = contextService.create(integration);
        return errorService.listApplicationErrors().stream()
               .filter(ApplicationErrorPredicates.withSource(ErrorSource.CONFIGURATION_MIGRATION)
               .or(ApplicationErrorPredicates.withSource(ErrorSource.PERSISTENCE_MIGRATION)))
               .anyMatch(ApplicationErrorPredicates.matchesCauseContext(context));
    }

    private void validateRoutesInRequest(CollectionPair sourceCollectionPair, List<Route> routesInRequest) {
        validateRouteSources(sourceCollectionPair, routesInRequest);
        validateRouteTargets(sourceCollectionPair, routesInRequest);
    }

    /**
     * Groups the endpoints of the request routes and of the pair's routes by partition, then
     * compares them by partition and container equality.
     */
    private void validateRouteSources(CollectionPair sourceCollectionPair, List<Route> routesInRequest) {
        validateContainersCanBeAccessed(sourceCollectionPair, routesInRequest,
                                        routeGrouper::getRouteEndpointsByPartition, RouteEndpoint::getContainerAttributes,
                                        routeEqualityService::areRouteEndpointsEquivalent);
    }

    /**
     * Passes the same grouping, attribute and equality functions as validateRouteSources.
     */
    private void validateRouteTargets(CollectionPair sourceCollectionPair, List<Route> routesInRequest) {
        validateContainersCanBeAccessed(sourceCollectionPair, routesInRequest,
                                        routeGrouper::getRouteEndpointsByPartition, RouteEndpoint::getContainerAttributes,
                                        routeEqualityService::areRouteEndpointsEquivalent);
    }

    /**
     * Fails for a partition when not all of the pair's routes in it are being moved, some of the moved routes
     * reference containers, and the containment hierarchy of that partition cannot be accessed.
     */
    private <T> void validateContainersCanBeAccessed(CollectionPair sourceCollectionPair, List<Route> routesInRequest,
            Function<List<Route>, ListMultimap<String, T>> routesToTargetFunction,
            Function<T, List<ContainerAttribute>> targetToContainerAttributeFunction,
            BiFunction<T, T, Boolean> targetEqualityFunction) {

        // Both sides are grouped by partition id with the same function, so the lists for one
        // partition can be compared directly.
        ListMultimap<String, T> requestTargetsByPartition = routesToTargetFunction.apply(routesInRequest);
        // Optional.get requires the source pair to already have routing; an empty Optional throws
        // NoSuchElementException here.
        ListMultimap<String, T> pairTargetsByPartition =
                routesToTargetFunction.apply(sourceCollectionPair.getRouting().get().getRoutes());

        // Only partitions that appear in the request are checked, so a partition used only by the
        // pair's other routes never fails.
        for (String partitionId : requestTargetsByPartition.keySet()) {
            CollectionPartition partition = collectionPartitionService.retrieve(partitionId);

            List<T> requestTargets = requestTargetsByPartition.get(partitionId);
            // If the pair has no endpoints in this partition, the multimap returns an empty list,
            // the all-moved test is true and no error is raised.
            List<T> pairTargets = pairTargetsByPartition.get(partitionId);

            // Example: the pair has endpoints P/A and P/B, and the request moves only P/A, which
            // has a container attribute. P/B has no equivalent in the request, so the move is
            // partial, and it fails unless the hierarchy of P is accessible. The service call runs
            // only when the first two conditions hold.
            if (!secondContainsAllOfFirst(pairTargets, requestTargets, targetEqualityFunction) &&
                    hasSomeContainerTarget(requestTargets, targetToContainerAttributeFunction) &&
                    !containerConnectionService.canAccessContainmentHierarchyInPartition(partition)) {
                throw createCannotAccessContainerHierarchyException(partition);
            }
        }
    }

    /**
     * True when every element of first has at least one equivalent in second. Extra or repeated
     * elements in second don't matter, and an empty first gives true.
     */
    private <T> boolean secondContainsAllOfFirst(List<T> first, List<T> second,
            BiFunction<T, T, Boolean> equalityFunction) {
        return first.stream().allMatch(firstElement -> second.stream()
                        .anyMatch(secondElement -> equalityFunction.apply(firstElement, secondElement)));
    }

    /**
     * True when at least one target has a non-empty container attribute list; an empty target list
     * gives false.
     */
    private <T> boolean hasSomeContainerTarget(List<T> targets,
            Function<T, List<ContainerAttribute>> targetToContainerAttributeFunction) {
        return targets.stream()
               .map(targetToContainerAttributeFunction)
               .anyMatch(Predicates.not(List::isEmpty));
    }

    private ValidationException createCannotAccessContainerHierarchyException(CollectionPartition partition) {
        return ValidationStatus.builder()
               .add("Cannot access containers in \"{0}\". All routes belonging to the specified project must be moved.",
                    labelProvider.getLabel(partition))
               .toException();
    }

    /**
     * Uses left as the source and right as the target; each id lookup first validates the
     * collection count.
     */
    private CollectionPair getLeftToRightPair(Integration integration) {
        return integration.getPair(getLeftCollectionId(integration), getRightCollectionId(integration));
    }

    private CollectionPair getRightToLeftPair(Integration integration) {
        return integration.getPair(getRightCollectionId(integration), getLeftCollectionId(integration));
    }

    /**
     * Throws a validation error unless the integration has exactly one left collection, so get(0)
     * always finds an element.
     */
    private String getLeftCollectionId(Integration integration) {
        validateListHasSingleElement(integration.getLeftCollectionIds(), "Integration \"{0}\" must have one left collection.",
                                     labelProvider.getLabel(integration));
        return integration.getLeftCollectionIds().get(0);
    }

    private String getRightCollectionId(Integration integration) {
        validateListHasSingleElement(integration.getRightCollectionIds(), "Integration \"{0}\" must have one right collection.",
                                     labelProvider.getLabel(integration));
        return integration.getRightCollectionIds().get(0);
    }

    /**
     * Zero and more than one both fail; the arguments go unchanged into the message template.
     */
    private void validateListHasSingleElement(List<String> collectionIds, String message, Object... arguments) {
        if (collectionIds.size() != 1) {
            throw ValidationStatus.builder().add(message, arguments).toException();
        }
    }
}
