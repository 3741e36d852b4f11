package com.selvovo.internal.services.integration;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CachingArtifactProviderForContainerHierarchyRetrieval;
import com.selvovo.hub.collection.artifacts.ContainerHierarchyArtifactRetriever;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionArtifactContainerLinkFieldProvider;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainmentService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.repository.artifact.ArtifactProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class InheritedRouteTargetComputer {

    private final ExplicitInheritedRouteComputationService explicitInheritedRouteComputationService;
    private final EquivalentCollectionPartitionFinder equivalentPartitionFinder;
    private final ValueFormatterService valueFormatterService;
    private final CollectionPartitionArtifactContainerLinkFieldProvider collectionPartitionArtifactContainerLinkFieldProvider;
    private final InheritedRoutesHandleResolver inheritedRoutesHandleResolver;
    private final CollectionPartitionService collectionPartitionService;
    private final RouteTargetMerger routeTargetMerger;
    private final RoutingContainerArtifactProvider routingContainerArtifactProvider;
    private final CollectionPartitionContainmentService partitionContainmentService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final ContainerHierarchyArtifactRetriever containerHierarchyArtifactRetriever;
    private final ArtifactProvider artifactProvider;
    private final IntegrationService integrationService;

    /**
     * Pairs the merged route target with the ids of every integration examined while computing it.
     * Both values are required to be non-null.
     */
    @Getter
    static class ExplicitRouteTargetResult {
        @NonNull
        private final RouteTarget routeTarget;
        @NonNull
        private final Set<String> integrationIdsInvolvedInComputation;

        public ExplicitRouteTargetResult(@NonNull final RouteTarget routeTarget,
                @NonNull final Set<String> integrationIdsInvolvedInComputation) {
            this.routeTarget = routeTarget;
            this.integrationIdsInvolvedInComputation = integrationIdsInvolvedInComputation;
        }
    }

    /**
     * Pairs an integration with the partition of its collection to search for handle resolutions.
     * Both values are required to be non-null.
     */
    @Getter
    private static class IntegrationPartitionPair {
        @NonNull
        private final Integration integration;
        @NonNull
        private final CollectionPartition partition;

        public IntegrationPartitionPair(@NonNull final Integration integration,
                @NonNull final CollectionPartition partition) {
            this.integration = integration;
            this.partition = partition;
        }
    }

    @Inject
    InheritedRouteTargetComputer(
            final ExplicitInheritedRouteComputationService explicitInheritedRouteComputationService,
            final EquivalentCollectionPartitionFinder equivalentPartitionFinder,
            final ValueFormatterService valueFormatterService,
            final CollectionPartitionArtifactContainerLinkFieldProvider collectionPartitionArtifactContainerLinkFieldProvider,
            final InheritedRoutesHandleResolver inheritedRoutesHandleResolver,
            final CollectionPartitionService collectionPartitionService, final RouteTargetMerger routeTargetMerger,
            final RoutingContainerArtifactProvider routingContainerArtifactProvider,
            final CollectionPartitionContainmentService partitionContainmentService,
            final RepositoryCollectionService repositoryCollectionService,
            final ContainerHierarchyArtifactRetriever containerHierarchyArtifactRetriever,
            final ArtifactProvider artifactProvider, final IntegrationService integrationService) {
        this.explicitInheritedRouteComputationService = explicitInheritedRouteComputationService;
        this.equivalentPartitionFinder = equivalentPartitionFinder;
        this.valueFormatterService = valueFormatterService;
        this.collectionPartitionArtifactContainerLinkFieldProvider = collectionPartitionArtifactContainerLinkFieldProvider;
        this.inheritedRoutesHandleResolver = inheritedRoutesHandleResolver;
        this.collectionPartitionService = collectionPartitionService;
        this.routeTargetMerger = routeTargetMerger;
        this.routingContainerArtifactProvider = routingContainerArtifactProvider;
        this.partitionContainmentService = partitionContainmentService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.containerHierarchyArtifactRetriever = containerHierarchyArtifactRetriever;
        this.artifactProvider = artifactProvider;
        this.integrationService = integrationService;
    }

    /**
     * Returns empty when the explicit service finds no route target or when no container handle
     * along the walk resolves. Otherwise the explicit target is extended with the inherited
     * container attributes.
     */
    public Optional<ExplicitRouteTargetResult> computeExplicitlyInheritedRouteTarget(final Integration integration,
            final CollectionPartition sourcePartition, final Artifact sourceArtifact,
            final Integration containerIntegration, final CollectionPartition equivalentContainerSourcePartition) {
        final Optional<RouteTarget> explicitlyInheritedRouteTarget = explicitInheritedRouteComputationService
                .computeExplicitlyInheritedRouteTarget(integration, sourcePartition, sourceArtifact,
                        containerIntegration);
        if (!explicitlyInheritedRouteTarget.isPresent()) {
            return Optional.empty();
        }
        final RouteTarget baseRouteTarget = explicitlyInheritedRouteTarget.get();
        final CollectionPartition implicitTargetPartition = collectionPartitionService
                .retrieve(baseRouteTarget.getCollectionPartitionId());

        return computeInheritedContainerAttributesAndIntegrations(integration, sourcePartition, sourceArtifact,
                containerIntegration, equivalentContainerSourcePartition, implicitTargetPartition).map(pair -> {
                    final RouteTarget routeTarget = routeTargetMerger
                            .addAdditionalContainerAttributes(baseRouteTarget, pair.getKey());
                    return new ExplicitRouteTargetResult(routeTarget, pair.getValue());
                });
    }

    public Optional<List<ContainerAttribute>> computeInheritedContainerAttributes(final Integration integration,
            final CollectionPartition sourcePartition, final Artifact sourceArtifact,
            final Integration containerIntegration, final CollectionPartition equivalentContainerSourcePartition,
            final CollectionPartition implicitTargetPartition) {
        return computeInheritedContainerAttributesAndIntegrations(integration, sourcePartition, sourceArtifact,
                containerIntegration, equivalentContainerSourcePartition, implicitTargetPartition)
                .map(Map.Entry::getKey);
    }

    /**
     * Throws NoImplicitPartitionException when the implicit target partition has no equivalent in
     * the container integration's collection.
     */
    private Optional<Map.Entry<List<ContainerAttribute>, Set<String>>> computeInheritedContainerAttributesAndIntegrations(
            final Integration integration, final CollectionPartition sourcePartition, final Artifact sourceArtifact,
            final Integration containerIntegration, final CollectionPartition equivalentContainerSourcePartition,
            final CollectionPartition implicitTargetPartition) {
        final CollectionPartition equivalentContainerTargetPartition = equivalentPartitionFinder
                .findEquivalentContainerCollectionPartitionFromAssociatedContainerCollection(integration,
                        implicitTargetPartition, containerIntegration)
                .orElseThrow(NoImplicitPartitionException::new);
        return computeContainerAttributes(integration, sourcePartition, sourceArtifact, containerIntegration,
                equivalentContainerSourcePartition, equivalentContainerTargetPartition, implicitTargetPartition);
    }

    private Optional<Map.Entry<List<ContainerAttribute>, Set<String>>> computeContainerAttributes(
            final Integration integration, final CollectionPartition sourcePartition, final Artifact sourceArtifact,
            final Integration containerIntegration, final CollectionPartition equivalentContainerSourcePartition,
            final CollectionPartition equivalentContainerTargetPartition,
            final CollectionPartition implicitTargetPartition) {
        final List<IntegrationPartitionPair> integrationsToCheck = getIntegrationsToCheckForHandleResolutions(
                integration, sourcePartition, containerIntegration, equivalentContainerSourcePartition);

        Optional<Artifact> currentSourceArtifact = Optional.of(sourceArtifact);
        final AtomicReference<CollectionPartition> currentSourcePartition = new AtomicReference<>(sourcePartition);
        final AtomicBoolean isResolved = new AtomicBoolean();
        final List<ContainerAttribute> containerAttributes = new ArrayList<>();

        // Pairs are visited from last added to first: the source integration (when its partition
        // matches), then parent container integrations in reverse discovery order, and the
        // container integration last. Each step starts from the container found in the previous
        // step, so the walk climbs one level of the container hierarchy per resolved handle.
        for (final IntegrationPartitionPair pair : Lists.reverse(integrationsToCheck)) {
            final boolean isContainerIntegration = containerIntegration.getId().equals(pair.getIntegration().getId());
            Optional<Artifact> sourceContainer = Optional.empty();
            Optional<InheritedRoutesHandleResolver.HandleResolution> resolution = Optional.empty();
            // For a non-container integration the loop keeps climbing while handles resolve, so
            // several ancestor containers can come from one integration. For the container
            // integration the loop body runs exactly once.
            do {
                sourceContainer = currentSourceArtifact.flatMap(
                        a -> retrieveSourceContainer(currentSourcePartition.get(), a, pair.getPartition()));
                resolution = resolveAssociatedArtifactHandle(pair.getIntegration(), sourceContainer, pair.getPartition(),
                        equivalentContainerTargetPartition, !isContainerIntegration);

                if (resolution.isPresent() && resolution.get().isResolved) {
                    isResolved.set(true);
                    // Advance only on a resolved handle, so an unresolved step leaves the next
                    // pair starting from the last container that did resolve.
                    currentSourceArtifact = sourceContainer;
                    currentSourcePartition.set(pair.getPartition());
                    // Attributes for each level are appended reversed and the whole list is
                    // reversed again at the end. For example, levels found in order L1, L2 with
                    // single attributes give [L1, L2] after the final reversal, so the outermost
                    // level sits last.
                    containerAttributes.addAll(Lists.reverse(getContainerAttributes(sourceArtifact,
                            resolution.get().resolvedHandle, implicitTargetPartition)));
                }

            } while (resolution.isPresent() && resolution.get().isResolved && !isContainerIntegration);
        }

        // If no pair resolved a handle the result is empty, even though the integrations were
        // examined.
        if (isResolved.get()) {
            return Optional.of(Maps.immutableEntry(ImmutableList.copyOf(Lists.reverse(containerAttributes)),
                    integrationsToCheck.stream().map(IntegrationPartitionPair::getIntegration)
                            .map(Integration::getId).collect(ImmutableSet.toImmutableSet())));
        }

        return Optional.empty();
    }

    /**
     * These are the integrations that need to be checked to find handle resolutions for potentially implicitly inherited
     * container or container's ancestors in order to compute the final list of {@link ContainerAttribute}.
     * <p>
     * This method returns an order of integrations whose partitions only become more permissive as long as the computation
     * of container attributes should continue into the ancestors of the source container. For example, consider the following
     * scenario:
     * <p>
     * A commit is created and routed into an issue from the partition B1 to B2. If the source container, issue,
     * has an implicitly inherited container artifact on the other side, ticket, we need to resolve a handle from the
     * source container, ticket, all the way up to the container. For this, the following integration partition
     * should be checked:
     * <ul>
     * <li>B1 -> C1 (inherited container integration)
     * <li>A1 -> B1 (integration represented as A1)
     * <li>A2 -> B1 (integration represented as A2)
     * </ul>
     * The last integration, A2 -> B1, represents the last integration with parent container integrations that should be
     * checked. Also, note that these integrations all have equal partitions for the container side of the integration,
     * all being B1. If three are A2 relationships between scrum and C, then they must also have the same partition on
     * the scrum side, which is A1.
     * <p>
     * Notice that A2 -> B2 should not be checked since A2's partition is not equal to B2. This only applies to parent
     * container integrations and does not apply to the integration represented as A1.
     * </p>
     */
    private List<IntegrationPartitionPair> getIntegrationsToCheckForHandleResolutions(final Integration integration,
            final CollectionPartition sourcePartition, final Integration containerIntegration,
            final CollectionPartition equivalentContainerSourcePartition) {
        // The order built here is reversed by the caller, so the container integration, added
        // first, is processed last.
        final ImmutableList.Builder<IntegrationPartitionPair> integrationsToCheck = ImmutableList.builder();

        integrationsToCheck.add(new IntegrationPartitionPair(containerIntegration, equivalentContainerSourcePartition));
        integrationsToCheck.addAll(getParentContainerIntegrationsWithEqualPartitionsUnderContainerIntegration(
                integration, containerIntegration, equivalentContainerSourcePartition));

        // The source integration is included only when its partition matches the container source
        // partition on repository handle and values, ignoring ids.
        if (partitionsEqualExcludingId(sourcePartition, equivalentContainerSourcePartition)) {
            integrationsToCheck.add(new IntegrationPartitionPair(integration, sourcePartition));
        }

        return integrationsToCheck.build();
    }

    private Optional<InheritedRoutesHandleResolver.HandleResolution> resolveAssociatedArtifactHandle(
            final Integration integration, final Optional<Artifact> sourceArtifact,
            final CollectionPartition sourcePartition, final CollectionPartition targetPartition,
            final boolean shouldCatchNoAssociatedHandleException) {
        try {
            return Optional.of(inheritedRoutesHandleResolver.resolveAssociatedArtifactHandle(integration, sourceArtifact,
                    sourcePartition, targetPartition));
        } catch (final NoAssociatedHandleException e) {
            if (shouldCatchNoAssociatedHandleException) {
                return Optional.empty();
            }
            throw e;
        }
    }

    /**
     * Only parents listed after the container integration in the enclosing scenario's order are
     * considered. Each parent contributes at most its first partition that equals the given one
     * ignoring id. Parents with no such partition are skipped, and if the container integration is
     * absent the result is empty.
     */
    private List<IntegrationPartitionPair> getParentContainerIntegrationsWithEqualPartitionsUnderContainerIntegration(
            final Integration integration, final Integration containerIntegration,
            final CollectionPartition partition) {
        final List<IntegrationPartitionPair> pairs = new ArrayList<>();
        boolean containerIntegrationFound = false;

        for (final Integration parent : integrationService.findParentContainerIntegrationsInEnclosingScenario(
                integration)) {
            if (containerIntegration.getId().equals(parent.getId())) {
                containerIntegrationFound = true;
            } else if (containerIntegrationFound) {
                final Optional<CollectionPartition> equalPartition = parent.getCollectionIds().stream()
                        .map(repositoryCollectionService::retrieve)
                        .map(RepositoryCollection::getCollectionPartitionIds).flatMap(Collection::stream)
                        .map(collectionPartitionService::retrieve).filter(cp -> partitionsEqualExcludingId(cp, partition))
                        .findFirst();

                if (equalPartition.isPresent()) {
                    pairs.add(new IntegrationPartitionPair(parent, equalPartition.get()));
                }
            }
        }

        return ImmutableList.copyOf(pairs);
    }

    /**
     * The repository handle is compared separately from valueEquals, so partitions count as equal
     * here when both match, whatever their ids.
     */
    private boolean partitionsEqualExcludingId(final CollectionPartition first, final CollectionPartition second) {
        return first.getRepositoryHandle().equals(second.getRepositoryHandle()) && first.valueEquals(second);
    }

    /**
     * Returns empty when the container partition has no equivalent in the inheriting integration's
     * other collection. The route target carries no container attributes and uses the containment
     * schema of the equivalent partition.
     */
    public Optional<RouteTarget> computeImplicitlyRoutedPartition(final CollectionPartition containerPartition,
            final CollectionPartition inheritingPartition, final Integration inheritingIntegration) {
        final Optional<CollectionPartition> findEquivalentPartitionInCollection = equivalentPartitionFinder
                .findEquivalentPartitionInCollection(containerPartition,
                        getTargetCollection(inheritingIntegration, inheritingPartition));
        if (!findEquivalentPartitionInCollection.isPresent()) {
            return Optional.empty();
        }
        return findEquivalentPartitionInCollection
                .map(cp -> new RouteTarget(findEquivalentPartitionInCollection.get().getId(), Collections.emptyList(),
                        Optional.empty(), partitionContainmentService.getContainment(
                                findEquivalentPartitionInCollection.get()).getSchema()));
    }

    /**
    * @return true if the containment schema of partitionToBeExplicitlyRouted has a field that the containment schema
    *         of partitionToExplicitlyFindRouteIn lacks, so that it can only be implicitly routed under
    *         partitionToExplicitlyFindRouteIn.
    */
    public boolean partitionCanOnlyBeImplicitlyRouted(final CollectionPartition partitionToExplicitlyFindRouteIn,
            final CollectionPartition partitionToBeExplicitlyRouted) {
        final Schema partitionToBeExplicitlyRoutedSchema = partitionContainmentService
                .getContainment(partitionToBeExplicitlyRouted).getSchema();
        final Schema partitionToExplicitlyFindRouteInSchema = partitionContainmentService
                .getContainment(partitionToExplicitlyFindRouteIn).getSchema();

        // Returns false when the routed schema has no fields, since allMatch over an empty stream
        // is true.
        return !(partitionToBeExplicitlyRoutedSchema.getFields().stream()
                .allMatch(field -> partitionToExplicitlyFindRouteInSchema.hasField(field)));
    }

    /**
     * A fresh caching provider is built on every call, so cached artifacts are not shared between
     * calls. The result is empty when the partition pair has no container link field or the
     * artifact leaves that field empty.
     */
    private Optional<Artifact> retrieveSourceContainer(final CollectionPartition sourcePartition,
            final Artifact sourceArtifact, final CollectionPartition equivalentContainerSourcePartition) {
        final CachingArtifactProviderForContainerHierarchyRetrieval cachingArtifactProvider = new CachingArtifactProviderForContainerHierarchyRetrieval(
                artifactProvider);
        return collectionPartitionArtifactContainerLinkFieldProvider
                .getContainerLinkField(sourcePartition, equivalentContainerSourcePartition)
                .filter(Predicates.not(sourceArtifact::isAttributeEmpty))
                .flatMap(field -> containerHierarchyArtifactRetriever.getContainerArtifact(sourceArtifact, field,
                        cachingArtifactProvider))
                .map(ContainerHierarchyArtifactRetriever.ArtifactContainerLinkPair::getArtifact);
    }

    /**
     * An absent handle yields an empty list, and so does a container artifact whose partition
     * gives no container link field. Otherwise the list holds exactly one attribute.
     */
    private List<ContainerAttribute> getContainerAttributes(final Artifact sourceArtifact,
            final Optional<ArtifactHandle> associatedContainerHandle, final CollectionPartition implicitPartition) {
        if (!associatedContainerHandle.isPresent()) {
            return ImmutableList.of();
        }

        final Artifact associatedContainerArtifact = getAssociatedContainerArtifact(sourceArtifact,
                associatedContainerHandle.get(), implicitPartition);
        final ContainerLink associatedContainerLink = getAssociatedContainerLink(associatedContainerArtifact);
        return collectionPartitionArtifactContainerLinkFieldProvider
                .getContainerLinkField(implicitPartition, associatedContainerArtifact)
                .map(field -> new ContainerAttribute(FieldDescriptor.from(field), associatedContainerLink))
                .map(ImmutableList::of).orElseGet(ImmutableList::of);
    }

    private Artifact getAssociatedContainerArtifact(final Artifact sourceArtifact,
            final ArtifactHandle associatedContainerHandle, final CollectionPartition containerHandlePartition) {
        try {
            return routingContainerArtifactProvider.retrieveContainerArtifact(associatedContainerHandle,
                    containerHandlePartition);
        } catch (final ArtifactNotFoundException e) {
            // A handle that resolves to a missing artifact is reported as
            // AssociatedContainerRemovedException, with the source artifact formatted for the
            // message.
            throw new AssociatedContainerRemovedException(valueFormatterService.format(sourceArtifact), e);
        }
    }

    private ContainerLink getAssociatedContainerLink(final Artifact containerArtifact) {
        // getAttributeChecked is used for the summary, so a container without a summary does not
        // quietly produce a link with an empty summary.
        return ContainerLink.newBuilder().target(containerArtifact.toHandle())
                .summary(valueFormatterService.format(containerArtifact.getAttributeChecked(StandardFields.SUMMARY)))
                .create();
    }

    /**
     * The target collection is the first collection id of the integration that differs from the
     * source partition's enclosing collection. The trailing get() throws NoSuchElementException
     * when there is no such other collection.
     */
    private RepositoryCollection getTargetCollection(final Integration integration,
            final CollectionPartition sourcePartition) {
        final RepositoryCollection sourceCollection = repositoryCollectionService
                .findEnclosingCollectionChecked(sourcePartition.getId());
        return integration.getCollectionIds().stream().filter(Predicates.not(sourceCollection.getId()::equals))
                .findFirst().map(repositoryCollectionService::retrieve).get();
    }
}
