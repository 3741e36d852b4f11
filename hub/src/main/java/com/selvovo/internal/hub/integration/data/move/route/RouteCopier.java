/*
 * Copies chosen routes from one integration into the routing of another and saves the changed
 * target integration. copyRoutes checks that the integrations differ and are transferable,
 * resolves the first left and right collection of each, and rebuilds the target's two directional
 * collection pairs through updateCollectionPair. Each route is rebuilt by mapping every endpoint's
 * partition into the matching target collection, keeping container attributes and containment
 * schemas. Target filter predicates are dropped when the artifact models differ. The merged
 * routing is checked for duplicates, so a failure anywhere throws before integrationService.update
 * is called.
 */
package com.selvovo.internal.hub.integration.data.move.route;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.integration.route.RoutingBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RouteCopier {

    private final IntegrationService integrationService;

    private final RepositoryCollectionService repositoryCollectionService;

    private final RouteTransferValidator routeTransferValidator;

    private final CollectionPartitionService collectionPartitionService;

    private final DuplicateRouteFinder duplicateRouteFinder;

    private final LabelProvider labelProvider;

    private final RouteFormatter routeFormatter;

    @Inject
    RouteCopier(IntegrationService integrationService, RepositoryCollectionService repositoryCollectionService,
            RouteTransferValidator routeTransferValidator, CollectionPartitionService collectionPartitionService,
            DuplicateRouteFinder duplicateRouteFinder, LabelProvider labelProvider, RouteFormatter routeFormatter) {
        this.integrationService = integrationService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.routeTransferValidator = routeTransferValidator;
        this.collectionPartitionService = collectionPartitionService;
        this.duplicateRouteFinder = duplicateRouteFinder;
        this.labelProvider = labelProvider;
        this.routeFormatter = routeFormatter;
    }

    /**
     * leftToRightRoutes go into the target's left-to-right pair and rightToLeftRoutes into its
     * right-to-left pair.
     */
    public void copyRoutes(
            Integration sourceIntegration,
            Integration targetIntegration,
            List<Route> leftToRightRoutes,
            List<Route> rightToLeftRoutes) {

        // These checks fail with IllegalArgumentException, unlike the ValidationException used for
        // route problems below.
        Preconditions.checkArgument(
                !sourceIntegration.getId().equals(targetIntegration.getId()),
                "Source and target cannot be the same integration");
        Preconditions.checkArgument(
                routeTransferValidator.areRoutesTransferable(sourceIntegration, targetIntegration),
                "Cannot transfer routes between integrations %s and %s",
                sourceIntegration.getId(),
                targetIntegration.getId());

        // Only the first id in each list is used; an empty list throws IndexOutOfBoundsException.
        RepositoryCollection sourceLeftCollection = getCollection(sourceIntegration.getLeftCollectionIds().get(0));
        RepositoryCollection sourceRightCollection = getCollection(sourceIntegration.getRightCollectionIds().get(0));
        RepositoryCollection targetLeftCollection = getCollection(targetIntegration.getLeftCollectionIds().get(0));
        // Left-to-right routes end on the right side, so the right collections' models decide
        // whether their filters are cleared; right-to-left routes compare the left collections.
        RepositoryCollection targetRightCollection = getCollection(targetIntegration.getRightCollectionIds().get(0));

        // Conditional routing is cleared when the target side uses a different artifact model
        List<CollectionPair> updatedCollectionPairs =
                ImmutableList.<CollectionPair> builder()
                .add(
                        updateCollectionPair(
                                targetIntegration.getPair(targetLeftCollection.getId(), targetRightCollection.getId()),
                                leftToRightRoutes,
                                !haveSameModel(sourceRightCollection, targetRightCollection)))
                .add(
                        updateCollectionPair(
                                targetIntegration.getPair(targetRightCollection.getId(), targetLeftCollection.getId()),
                                rightToLeftRoutes,
                                !haveSameModel(sourceLeftCollection, targetLeftCollection)))
                .build();

        // The copied integration receives the two rebuilt pairs. A pair whose route list was empty
        // is passed back as it was.
        integrationService.update(targetIntegration.copy().collectionPairs(updatedCollectionPairs).create());
    }

    private CollectionPair updateCollectionPair(CollectionPair pair, List<Route> routes,
            boolean clearConditionalRouting) {
        // With nothing to add, returns the same pair without building or duplicate-checking its
        // routing.
        if (routes.isEmpty()) {
            return pair;
        }

        // The target pair's existing routes are kept and the copied ones are appended after them,
        // so the duplicate check below sees both.
        RoutingBuilder builder =
                pair.getRouting().map(Routing::copy).orElseGet(Routing::builder);

        routes.stream()
                .map(route -> copyRoute(route, pair, clearConditionalRouting))
                .forEach(builder::route);

        Routing updatedRouting = builder.create();

        // Runs over the whole merged routing, so one clashing route fails the entire copy.
        validateNoDuplicateRoutes(updatedRouting);

        return pair.copy().routing(updatedRouting).create();
    }

    /**
     * Retrieves the pair's collections again for every route. Sources are mapped into the pair's
     * source collection and targets into its target collection.
     */
    private Route copyRoute(Route sourceRoute, CollectionPair targetCollectionPair, boolean clearConditionalRouting) {
        RepositoryCollection targetSourceCollection = repositoryCollectionService
                .retrieve(targetCollectionPair.getSourceCollectionId());
        RepositoryCollection targetTargetCollection = repositoryCollectionService
                .retrieve(targetCollectionPair.getTargetCollectionId());

        List<RouteSource> routeSources =
                sourceRoute.getRouteSources().stream()
                        .map(source -> copyRouteSource(source, targetSourceCollection))
                        .collect(Collectors.toList());
        List<RouteTarget> routeTargets =
                sourceRoute.getRouteTargets().stream()
                        .map(target -> copyRouteTarget(target, targetTargetCollection, clearConditionalRouting))
                        .collect(Collectors.toList());

        return Route.builder().routeSources(routeSources).routeTargets(routeTargets).create();
    }

    private RouteSource copyRouteSource(
            RouteSource sourceRouteSource,
            RepositoryCollection targetSourceCollection) {
        // Sources carry no filter predicate, so only the partition id changes; attributes and
        // schema are reused.
        return new RouteSource(
                computeTargetPartitionId(sourceRouteSource.getCollectionPartitionId(), targetSourceCollection),
                sourceRouteSource.getContainerAttributes(),
                sourceRouteSource.getContainmentSchema());
    }

    private RouteTarget copyRouteTarget(
            RouteTarget sourceRouteTarget,
            RepositoryCollection targetTargetCollection,
            boolean clearConditionalRouting) {
        // Targets are mapped the same way as sources and also carry the filter predicate, which
        // may be cleared.
        return new RouteTarget(
                computeTargetPartitionId(sourceRouteTarget.getCollectionPartitionId(), targetTargetCollection),
                sourceRouteTarget.getContainerAttributes(),
                computeFilterPredicate(sourceRouteTarget, clearConditionalRouting),
                sourceRouteTarget.getContainmentSchema());
    }

    /**
     * Example: if the source partition id is already listed in the target collection, it is kept
     * as is. Otherwise the partition is retrieved and the id of an equivalent partition in the
     * target collection is used. If there is no equivalent, a ValidationException naming both is
     * thrown.
     */
    private String computeTargetPartitionId(String sourcePartitionId, RepositoryCollection targetCollection) {
        if (targetCollection.getCollectionPartitionIds().contains(sourcePartitionId)) {
            return sourcePartitionId;
        }

        CollectionPartition sourcePartition = collectionPartitionService.retrieve(sourcePartitionId);
        return collectionPartitionService.findEquivalentPartitionInCollection(targetCollection, sourcePartition)
                .map(CollectionPartition::getId).orElseThrow(() -> noEquivalentPartitionException(sourcePartition, targetCollection));
    }

    private ValidationException noEquivalentPartitionException(
            CollectionPartition sourcePartition,
            RepositoryCollection targetCollection) {
        return ValidationStatus.builder()
               .add("Failed to copy route. No project equivalent to \"{0}\" found in \"{1}\"",
                    labelProvider.getLabel(sourcePartition),
                    labelProvider.getLabel(targetCollection))
               .toException();
    }

    private Optional<ArtifactFilterPredicate> computeFilterPredicate(RouteTarget routeTarget,
            boolean clearConditionalRouting) {
        // Clearing yields an empty Optional, so the copied target has no filter.
        return clearConditionalRouting ? Optional.empty() : routeTarget.getArtifactFilterPredicate();
    }

    private RepositoryCollection getCollection(String collectionId) {
        return repositoryCollectionService.retrieve(collectionId);
    }

    /**
     * Objects.equals treats two null model ids as the same model.
     */
    private boolean haveSameModel(RepositoryCollection one, RepositoryCollection other) {
        return Objects.equals(one.getArtifactModelId(), other.getArtifactModelId());
    }

    private void validateNoDuplicateRoutes(Routing routing) {
        List<Route> duplicates = duplicateRouteFinder.findDuplicateRoutes(routing);

        if (!duplicates.isEmpty()) {
            throw createException(duplicates);
        }
    }

    /**
     * Formatted routes are joined with a bare comma into the single {0} argument.
     */
    private ValidationException createException(List<Route> duplicateRoutes) {
        return ValidationStatus.builder()
                .add("The following routes cannot be moved as they already exist in the target integration: {0}",
                        duplicateRoutes.stream().map(routeFormatter::formatRoute).collect(Collectors.joining(",")))
                .toException();
    }
}
