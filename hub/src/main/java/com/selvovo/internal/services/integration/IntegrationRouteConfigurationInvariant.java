/*
 * Checks the routing of an integration against its collections and collects every problem as an
 * error in one ValidationStatus rather than stopping at the first. validate gathers the project
 * partitions reachable through the integration's potential source and target collections. For each
 * routing of its collection pairs it then runs three checks. First, every route source and target
 * must lie in those partitions. Second, a partition or container may be a source only once, and a
 * container may not appear alongside its parent. Third, a route covering the whole collection must
 * be the routing's only route. Message labels come from the label provider and the partition
 * service.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class IntegrationRouteConfigurationInvariant extends ConfigurationInvariant<Integration> {

    private final LabelProvider labelProvider;

    private final Provider<CollectionService> collectionService;

    private final Provider<CollectionPartitionService> collectionPartitionService;

    @Inject
    IntegrationRouteConfigurationInvariant(LabelProvider labelProvider,
            Provider<CollectionService> collectionService,
            Provider<CollectionPartitionService> collectionPartitionService) {
        // A null dependency fails here with a NullPointerException at construction, not later
        // during validation.
        this.labelProvider = Preconditions.checkNotNull(labelProvider);
        this.collectionService = Preconditions.checkNotNull(collectionService);
        this.collectionPartitionService = Preconditions.checkNotNull(collectionPartitionService);
    }

    @Override
    public ValidationStatus validate(Integration integration) {
        ValidationStatus status = new ValidationStatus();
        validateRoutesInCollection(status, integration);
        return status;
    }

    private List<Routing> getRouting(Integration integration) {
        // Collection pairs without a routing are skipped, so an integration with no routing
        // produces no errors.
        return integration.getCollectionPairs().stream() //
                .filter(p -> p.getRouting().isPresent()) //
                .map(p -> p.getRouting().get()) //
                .collect(Collectors.toList());
    }

    /**
     * The collections on the integration determine which projects are valid for use in routing.
     */
    private void validateRoutesInCollection(ValidationStatus status, Integration integration) {
        // The source and target partition sets are built once and shared by every routing checked
        // below.
        Set<String> sourceCollectionPartitionIds = allPossibleCollectionPartitionIds(
                integration.getPotentialSourceCollectionIds());
        Set<String> targetCollectionPartitionIds = allPossibleCollectionPartitionIds(
                integration.getPotentialTargetCollectionIds());

        for (Routing routing : getRouting(integration)) {
            validateRouteReferences(status, integration, sourceCollectionPartitionIds, targetCollectionPartitionIds,
                    routing);

            validatePartitionOrContainerIsSourceAtMostOnce(status, routing);

            validateWholeCollectionIsOnlyRoutedExclusively(status, routing);
        }
    }

    private Set<String> allPossibleCollectionPartitionIds(List<String> collectionIds) {
        Set<String> collectionPartitionIds = Sets.newHashSet();
        for (String collectionId : collectionIds) {
            Collection collection = collectionService.get().retrieve(collectionId);
            // Only repository collections contribute partitions. Any other collection type adds
            // none, so routes pointing into it are reported as coming from other collections.
            if (collection instanceof RepositoryCollection) {
                collectionPartitionIds.addAll(((RepositoryCollection) collection).getCollectionPartitionIds());
            }
        }
        return collectionPartitionIds;
    }

    private void validateRouteReferences(ValidationStatus status, Integration integration,
            Set<String> potentialSourceCollectionPartitionIds, Set<String> potentialTargetCollectionPartitionIds,
            Routing routing) {
        for (Route route : routing.getRoutes()) {
            // noneMatch over an empty list is true, so a route with no sources passes. Each route
            // adds at most one source error and one target error, however many of its ids fall
            // outside the sets.
            boolean validSourcePartitionIds = route.getRouteSources().stream().noneMatch(
                    rs -> !potentialSourceCollectionPartitionIds.contains(rs.getCollectionPartitionId()));
            if (!validSourcePartitionIds) {
                // In MessageFormat two single quotes print one literal quote, so the label appears
                // quoted in the message.
                status.addError(
                        MessageFormat.format("''{0}'' cannot contain a route with a source from other collections.",
                                labelProvider.getLabel(integration)));
            }
            boolean validTargetPartitionIds = route.getRouteTargets().stream().map(rt -> rt.getCollectionPartitionId())
                    .noneMatch(id -> !potentialTargetCollectionPartitionIds.contains(id));
            if (!validTargetPartitionIds) {
                status.addError(
                        MessageFormat.format("''{0}'' cannot contain a route with a target from other collections.",
                                labelProvider.getLabel(integration)));
            }
        }
    }

    private void validatePartitionOrContainerIsSourceAtMostOnce(ValidationStatus status, Routing routing) {
        // Both structures span all routes of the routing, so a repeat is caught whether it occurs
        // in the same route or in another.
        Set<String> routedPartitionIds = new HashSet<>();
        SetMultimap<String, List<ContainerAttribute>> routedContainerLinksByPartitionId = HashMultimap.create();
        routing.getRoutes().stream() //
                .flatMap(route -> route.getRouteSources().stream()) //
                .forEach(validateRouteSourcePartitionOrContainerIsSourceAtMostOnce(status, routedPartitionIds,
                        routedContainerLinksByPartitionId));

        valiateParentAndChildContainersAreNotBothUsedInTheSameRouting(status, routing);
    }

    private Consumer<RouteSource> validateRouteSourcePartitionOrContainerIsSourceAtMostOnce(ValidationStatus status,
            Set<String> routedPartitionIds,
            SetMultimap<String, List<ContainerAttribute>> routedContainerLinksByPartitionId) {
        return routeSource -> {
            // A source with no container attributes stands for its whole partition and is tracked
            // by partition id. One with attributes is tracked by the pair of partition id and
            // attribute list.
            if (routeSource.getContainerAttributes().isEmpty()) {
                validatePartitionIsSourceAtMostOnce(status, routeSource, routedPartitionIds);
            } else {
                validateContainerLinkIsSourceAtMostOnce(status, routeSource, routedContainerLinksByPartitionId);
            }
        };
    }

    private void validatePartitionIsSourceAtMostOnce(ValidationStatus status, RouteSource routeSource,
            Set<String> routedPartitionIds) {
        String partitionId = routeSource.getCollectionPartitionId();
        // Set.add returns false on a repeat. With three whole-partition sources on project P, the
        // second and the third each add an error.
        if (!routedPartitionIds.add(partitionId)) {
            status.addError(MessageFormat.format("Project \"{0}\" is a source in multiple routes.", //
                    getCollectionPartitionLabel(partitionId)));
        }
    }

    private void validateContainerLinkIsSourceAtMostOnce(ValidationStatus status, RouteSource routeSource,
            SetMultimap<String, List<ContainerAttribute>> routedContainerLinksByPartitionId) {
        String partitionId = routeSource.getCollectionPartitionId();
        List<ContainerAttribute> containerAttributes = routeSource.getContainerAttributes();

        // SetMultimap.put returns false only when that exact partition and attribute list are
        // already present. The same list under another partition, or a different list under the
        // same partition, is accepted. A whole-partition source and a container source on one
        // partition do not clash here; the parent check catches that case.
        if (!routedContainerLinksByPartitionId.put(partitionId, containerAttributes)) {
            status.addError(MessageFormat.format("Container \"{0}\"/\"{1}\" is a source in multiple routes.", //
                    getCollectionPartitionLabel(partitionId), //
                    getContainerLinksLabel(containerAttributes)));
        }
    }

    private void valiateParentAndChildContainersAreNotBothUsedInTheSameRouting(ValidationStatus status,
            Routing routing) {
        // Sources and targets are checked separately, each across all routes of the routing.
        // Targets get only this parent check, not the duplicate check above.
        List<RouteSource> routeSources = routing.getRoutes().stream() //
                .flatMap(route -> route.getRouteSources().stream()).collect(Collectors.toList());
        validateParentAndChildContainersAreNotBothUsedInTheSameRouteSource(status, routeSources);

        List<RouteTarget> routeTargets = routing.getRoutes().stream() //
                .flatMap(route -> route.getRouteTargets().stream()).collect(Collectors.toList());
        validateParentAndChildContainersAreNotBothUsedInTheSameRouteTarget(status, routeTargets);
    }

    private void validateParentAndChildContainersAreNotBothUsedInTheSameRouteSource(ValidationStatus status,
            List<RouteSource> sources) {
        Multimap<String, RouteSource> sourceBySourcePartitionId = HashMultimap.create();
        // Grouping by partition id means each source is compared only with others on its own
        // partition; HashMultimap keeps one copy of equal sources.
        sources.forEach(source -> sourceBySourcePartitionId.put(source.getCollectionPartitionId(), source));

        sources.forEach(validateParentAndChildContainersAreNotBothUsedInTheSameRouteSource(status,
                sourceBySourcePartitionId));
    }

    private void validateParentAndChildContainersAreNotBothUsedInTheSameRouteTarget(ValidationStatus status,
            List<RouteTarget> targets) {
        Multimap<String, RouteTarget> targetByTargetPartitionId = HashMultimap.create();
        targets.forEach(target -> targetByTargetPartitionId.put(target.getCollectionPartitionId(), target));

        targets.forEach(validateParentAndChildContainersAreNotBothUsedInTheSameRouteTarget(status,
                targetByTargetPartitionId));
    }

    private Consumer<RouteSource> validateParentAndChildContainersAreNotBothUsedInTheSameRouteSource(
            ValidationStatus status, Multimap<String, RouteSource> sourceBySourcePartitionId) {
        return source -> {
            String sourcePartitionId = source.getCollectionPartitionId();
            // Candidates exclude sources equal to this one, so an identical duplicate is never
            // treated as its own parent. When several children share a parent, each child adds its
            // own error.
            List<List<ContainerAttribute>> potentialParentContainerAttributes = sourceBySourcePartitionId
                    .get(sourcePartitionId).stream() //
                    .filter(potentialParent -> !potentialParent.equals(source)) //
                    .map(RouteSource::getContainerAttributes) //
                    .collect(Collectors.toList());
            validateNoPotentialParentContainersIsAParentOfContainer(status, sourcePartitionId,
                    potentialParentContainerAttributes, source.getContainerAttributes());
        };
    }

    private Consumer<RouteTarget> validateParentAndChildContainersAreNotBothUsedInTheSameRouteTarget(
            ValidationStatus status, Multimap<String, RouteTarget> targetByTargetPartitionId) {
        return target -> {
            String targetPartitionId = target.getCollectionPartitionId();
            List<List<ContainerAttribute>> potentialParentContainerAttributes = targetByTargetPartitionId
                    .get(targetPartitionId) //
                    .stream() //
                    .filter(potentialParent -> !potentialParent.equals(target)) //
                    .map(RouteTarget::getContainerAttributes) //
                    .collect(Collectors.toList());

            validateNoPotentialParentContainersIsAParentOfContainer(status, targetPartitionId,
                    potentialParentContainerAttributes, target.getContainerAttributes());
        };
    }

    private String containerAndParentInSameRouteMessage(String collectionPartitionId,
            List<ContainerAttribute> containerAttributes) {
        return MessageFormat.format("Container \"{0}\"/\"{1}\" cannot be used in a route at the same time as its parent.",
                getCollectionPartitionLabel(collectionPartitionId), getContainerLinksLabel(containerAttributes));
    }

    private void validateNoPotentialParentContainersIsAParentOfContainer(ValidationStatus status,
            String rootPartitionId, List<List<ContainerAttribute>> potentialParentContainers,
            List<ContainerAttribute> container) {
        // At most one error is added per container, however many of the candidates are its
        // parents.
        if (potentialParentContainers.stream().anyMatch(isAParentOfProvidedContainer(container))) {
            status.addError(containerAndParentInSameRouteMessage(rootPartitionId, container));
        }
    }

    private Predicate<List<ContainerAttribute>> isAParentOfProvidedContainer(
            List<ContainerAttribute> containerAttributes) {
        // A parent is a strictly shorter attribute list that is a prefix of the container's list,
        // compared with List.equals. Example: [A] is a parent of [A, B] because 1 < 2 and
        // subList(0,1) equals [A]; [A, C] is not, and neither is [A, B] itself. An empty list is a
        // prefix of every non-empty list, so a whole-partition source makes any container source
        // on the same partition an error.
        return potentialParentContainerAttributes -> //
        potentialParentContainerAttributes.size() < containerAttributes.size() //
                && containerAttributes.subList(0, potentialParentContainerAttributes.size()) //
                        .equals(potentialParentContainerAttributes);
    }

    private String getCollectionPartitionLabel(String collectionPartitionId) {
        // The partition is retrieved through the partition service only when a message needs its
        // label, that is, only when an error is reported.
        return labelProvider.getLabel(collectionPartitionService.get().retrieve(collectionPartitionId));
    }

    private String getContainerLinksLabel(List<ContainerAttribute> containerAttributes) {
        // The container label joins each attribute's container link summary with slashes, in list
        // order.
        return containerAttributes.stream() //
                .map(containerAttribute -> containerAttribute.getContainerLink().getSummary()) //
                .collect(Collectors.joining("/"));
    }

    private void validateWholeCollectionIsOnlyRoutedExclusively(ValidationStatus status, Routing routing) {
        long numberRoutesForWholeCollection = routing.getRoutes().stream()
                .filter(r -> r.appliesToWholeCollection())
                .count();
        // Example: routes [whole, project P] give count 1 and size 2, so the first error is added.
        // [whole, whole] gives count 2 and only the second error. With no whole-collection route
        // nothing is added.
        if (numberRoutesForWholeCollection == 1) {
            if (routing.getRoutes().size() > 1) {
                status.addError("Project routing is not supported if the entire collection is routed.");
            }
        } else if (numberRoutesForWholeCollection > 1) {
            status.addError("The entire collection can only be routed once.");
        }
    }
}
