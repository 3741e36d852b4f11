/*
 * Finds the counterpart of an artifact link for a target repository within an integration, trying
 * three strategies in order until one gives a result other than UNRESOLVED. First, associated
 * handles are looked up directly, and a tie among several handles is broken by checking which one
 * still participates in an integration containing the link target. Second, routing from the
 * collection pair inside the integration is tried. Third, the same routing is tried in the parent
 * container integrations, using their equivalent collection pairs. A separate entry point resolves
 * a link that has no original target purely through partition routing.
 */
package com.selvovo.internal.hub.sync.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.association.AssociatedArtifactHandleProviderService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.internal.hub.sync.links.ArtifactLinkResolution.Status;
import com.selvovo.services.integration.IntegrationArtifactService;
import com.selvovo.services.integration.RoutedArtifactHandleAssociationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactLinkResolver {

    private final AssociatedArtifactHandleProviderService artifactHandleResolutionService;
    private final RoutedArtifactHandleAssociationService routedArtifactHandleAssociationService;
    private final IntegrationService integrationService;
    private final EquivalentCollectionPairFinder equivalentCollectionPairFinder;
    private final ArtifactAssociationStorageService artifactAssociationStorageService;
    private final ArtifactStorageService artifactStorageService;
    private final IntegrationArtifactService integrationArtifactService;

    @Inject
    ArtifactLinkResolver(AssociatedArtifactHandleProviderService artifactHandleResolutionService,
            RoutedArtifactHandleAssociationService routedArtifactHandleAssociationService,
            IntegrationService integrationService,
            EquivalentCollectionPairFinder equivalentCollectionPairFinder,
            ArtifactAssociationStorageService artifactAssociationStorageService,
            ArtifactStorageService artifactStorageService,
            IntegrationArtifactService integrationArtifactService) {
        this.artifactHandleResolutionService = artifactHandleResolutionService;
        this.routedArtifactHandleAssociationService = routedArtifactHandleAssociationService;
        this.integrationService = integrationService;
        this.equivalentCollectionPairFinder = equivalentCollectionPairFinder;
        this.artifactAssociationStorageService = artifactAssociationStorageService;
        this.artifactStorageService = artifactStorageService;
        this.integrationArtifactService = integrationArtifactService;
    }

    public ArtifactLinkResolution resolve(ArtifactLink link, ArtifactRepositoryHandle targetRepository,
            Integration integration, CollectionPair pair) {
        Preconditions.checkNotNull(link);
        Preconditions.checkNotNull(targetRepository);
        Preconditions.checkNotNull(integration);
        Preconditions.checkNotNull(pair);

        // Same-repository links are kept as they are only for integrations that are not container
        // integrations; in a container integration they still go through association lookup.
        ArtifactLinkResolution resolution = resolveWithResolutionService(link,
                targetRepository,
                !integrationService.isContainerIntegration(integration));

        // Only UNRESOLVED falls through, so an AMBIGUOUS result from association lookup is
        // returned without trying routing.
        if (resolution.getStatus() == Status.UNRESOLVED) {
            resolution = resolveWithRouting(integration, pair, link);
        }
        if (resolution.getStatus() == Status.UNRESOLVED) {
            resolution = resolveWithRoutingFromParentIntegrations(integration, pair, link);
        }
        return resolution;
    }

    /**
     * resolve a link without an original target to the artifact associated with {@code partition} via routing
     */
    public ArtifactLinkResolution resolveEmptyLinkViaRouting(Integration integration, CollectionPair pair,
            CollectionPartition partition) {
        Preconditions.checkNotNull(integration);
        Preconditions.checkNotNull(pair);
        Preconditions.checkNotNull(partition);
        // A handle found for the partition becomes a resolution with only a resolved link;
        // otherwise the result has neither link.
        return routedArtifactHandleAssociationService
                .findHandleAssociatedWithPartitionViaRouting(integration, pair, partition)
                .map(handle -> ArtifactLinkResolution.createResolvedFromEmpty(ArtifactLink.create(handle)))
                .orElseGet(ArtifactLinkResolution::createUnresolvedFromEmpty);
    }

    private ArtifactLinkResolution resolveWithResolutionService(ArtifactLink link,
            ArtifactRepositoryHandle targetRepository, boolean skipSameRepositoryLinks) {
        // For example, when skipping is enabled, a link already pointing into the target
        // repository resolves to itself without any lookup.
        if (link.getTarget().getRepositoryHandle().equals(targetRepository) && skipSameRepositoryLinks) {
            return ArtifactLinkResolution.createResolved(link, link);
        }

        List<ArtifactHandle> associatedHandles = retrieveApplicableAssociatedArtifactHandles(link, targetRepository);
        // One associated handle resolves directly, none leaves the link unresolved for the routing
        // steps, and two or more are narrowed down.
        if (associatedHandles.size() == 1) {
            return ArtifactLinkResolution.createResolved(link, ArtifactLink.create(associatedHandles.get(0)));
        } else if (associatedHandles.isEmpty()) {
            return ArtifactLinkResolution.createUnresolved(link);
        } else {
            return resolveAmbiguousAssociation(associatedHandles, link);
        }
    }

    /**
     * try to narrow down ambiguity by determining which of the associated handles, if any, is an active participant in
     * an integration that includes {@code link.getTarget()}
     */
    private ArtifactLinkResolution resolveAmbiguousAssociation(List<ArtifactHandle> associatedHandles,
            ArtifactLink link) {
        // An integration counts as containing the target unless the target carries the
        // NOT_IN_INTEGRATION flag there, so integrations with no stored flags for it are included.
        List<Integration> integrations = integrationService.list().stream()
                .filter(integration -> isArtifactPartOfIntegration(integration, link.getTarget()))
                .collect(Collectors.toList());
        List<ArtifactHandle> participatingAssociations = associatedHandles.stream()
                .filter(handle -> participatesInAnyIntegration(integrations, handle))
                .collect(Collectors.toList());
        // Exactly one participant resolves the link; for example, three associated handles of
        // which one participates give that handle, while zero or two participants give AMBIGUOUS.
        if (participatingAssociations.size() == 1) {
            return ArtifactLinkResolution.createResolved(link, ArtifactLink.create(participatingAssociations.get(0)));
        } else {
            return ArtifactLinkResolution.createAmbiguous(link);
        }
    }

    private boolean participatesInAnyIntegration(List<Integration> integrations, ArtifactHandle handle) {
        return integrations.stream().anyMatch(integration -> participatesInIntegration(integration, handle));
    }

    /**
     * A handle participates only when the integration stores both an association and an artifact
     * for it, no twinless update has been applied to it, the stored artifact is an update source
     * of the integration, and it is not flagged as outside the integration.
     */
    private boolean participatesInIntegration(Integration integration, ArtifactHandle handle) {
        Optional<ArtifactAssociation> association = artifactAssociationStorageService.retrieve(integration,
                handle);
        Optional<Artifact> storedArtifact = getStoredArtifact(integration, handle);

        if (!association.isPresent() || !storedArtifact.isPresent()) {
            return false;
        } else {
            return !twinlessUpdateHasBeenApplied(integration, handle)
                    && isArtifactUpdateSourceOfIntegration(integration, storedArtifact.get())
                    && isArtifactPartOfIntegration(integration, handle);
        }
    }

    private Optional<Artifact> getStoredArtifact(Integration integration, ArtifactHandle handle) {
        // The stored record is unwrapped so the integration artifact service sees the plain
        // artifact.
        return artifactStorageService.retrieveArtifact(integration, handle)
                .map(storedArtifact -> storedArtifact.getWrappedArtifact());
    }

    private boolean twinlessUpdateHasBeenApplied(Integration integration, ArtifactHandle handle) {
        return artifactStorageService.retrieveProcessFlags(integration, handle)
                .contains(ProcessFlag.TWINLESS_UPDATE_APPLIED);
    }

    private boolean isArtifactUpdateSourceOfIntegration(Integration integration, Artifact artifact) {
        return integrationArtifactService.isArtifactUpdateSourceOfIntegration(integration, artifact);
    }

    private boolean isArtifactPartOfIntegration(Integration integration, ArtifactHandle handle) {
        return !artifactStorageService.retrieveProcessFlags(integration, handle)
                .contains(ProcessFlag.NOT_IN_INTEGRATION);
    }

    /**
     * try to find an existing artifact in {@code integration} which {@code link} could reference based on an
     * association trail starting at {@code pair}
     */
    private ArtifactLinkResolution resolveWithRouting(Integration integration, CollectionPair pair,
            ArtifactLink link) {

        /*
         * if there is an artifact in this {@code integration} associated with {@code link.getTarget()} via routing,
         * return it
         */
        Optional<ArtifactHandle> associatedHandleViaContainerRouting = routedArtifactHandleAssociationService
                .findHandleAssociatedWithHandleViaRouting(integration, pair, link.getTarget());

        // A routed handle takes precedence over a routed partition.
        if (associatedHandleViaContainerRouting.isPresent()) {
            return ArtifactLinkResolution.createResolved(link,
                    ArtifactLink.create(associatedHandleViaContainerRouting.get()));
        }

        /*
         * if there is a partition in this {@code integration} associated with {@code link.getTarget()} via routing,
         * the link is resolved without a target
         */
        Optional<String> associatedPartition = routedArtifactHandleAssociationService
                .findPartitionAssociatedWithHandleViaRouting(integration, pair, link.getTarget());

        // A partition without a handle means the link is accounted for but has no target artifact,
        // so it resolves to empty rather than staying unresolved.
        if (associatedPartition.isPresent()) {
            return ArtifactLinkResolution.createResolvedToEmpty(link);
        } else {
            return ArtifactLinkResolution.createUnresolved(link);
        }
    }

    /**
     * check {@code integration}'s parent container integrations, in order, for artifacts that can be referenced by
     * {@code link}, routing from the collection pairs in each parent that are equivalent to {@code pair}.
     */
    private ArtifactLinkResolution resolveWithRoutingFromParentIntegrations(Integration integration,
            CollectionPair pair, ArtifactLink link) {
        // Copied into a mutable list because parents are consumed from the front, in the order the
        // integration service returns them.
        List<Integration> parentIntegrations = new ArrayList<>(
                integrationService.findParentContainerIntegrationsInEnclosingScenario(integration));
        // Starts as UNRESOLVED so that an empty parent list, or parents with no equivalent pairs,
        // yield an unresolved result.
        ArtifactLinkResolution resolution = ArtifactLinkResolution.createUnresolved(link);
        // Stops at the first parent giving a result other than UNRESOLVED; resolveWithRouting only
        // yields RESOLVED or UNRESOLVED, so this is the first resolved one.
        while (!parentIntegrations.isEmpty() && resolution.getStatus() == Status.UNRESOLVED) {
            Integration parent = parentIntegrations.remove(0);
            // Within a parent, equivalent pairs are tried in order and the first non-unresolved
            // result is kept, otherwise the previous unresolved value carries over. For example,
            // with parents A and B, where A has no equivalent pairs and B's second pair routes to
            // a partition, the result is resolved to empty from B.
            resolution = equivalentCollectionPairFinder
                    .findEquivalentCollectionPairs(pair, parent).stream()
                    .map(equivalentPair -> resolveWithRouting(parent, equivalentPair, link))
                    .filter(r -> r.getStatus() != Status.UNRESOLVED)
                    .findFirst()
                    .orElse(resolution);
        }
        return resolution;
    }

    private List<ArtifactHandle> retrieveApplicableAssociatedArtifactHandles(ArtifactLink link,
            ArtifactRepositoryHandle targetRepository) {
        // Returns the handles the provider service associates with the link target for the target
        // repository; the count of these drives the resolve, unresolved or narrow-down choice
        // above.
        return artifactHandleResolutionService.provideAssociatedHandles(link.getTarget(), targetRepository);
    }
}
