/*
 * Builds SynchronizationContext instances for one direction of a two-collection integration and
 * for the reverse direction. createContext resolves the source collection from the event, finds
 * the opposite collection, loads the first mapping configured for the target, turns it into an
 * effective mapping, and looks up the collection pair and field flows. createReverseContext swaps
 * source and target of an existing context and repeats the mapping, pair and field-flow lookups.
 * All collections and mappings come from the injected services; the comparator is passed into each
 * new SynchronizationState.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifact.AttributeSemanticEqualityComparator;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.services.integration.EntityFlowType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationContextService {

    private final RepositoryCollectionService repositoryCollectionService;
    private final ArtifactAndModelMappingService artifactEntityMappingModelService;
    private final FieldFlowService fieldFlowService;

    private final AttributeSemanticEqualityComparator comparator;

    @Inject
    public SynchronizationContextService(RepositoryCollectionService repositoryCollectionService,
            ArtifactAndModelMappingService artifactEntityMappingModelService, FieldFlowService fieldFlowService,
            AttributeSemanticEqualityComparator comparator) {
        this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
        this.artifactEntityMappingModelService = checkNotNull(artifactEntityMappingModelService);
        this.fieldFlowService = checkNotNull(fieldFlowService);
        this.comparator = checkNotNull(comparator);
    }

    /**
     * The event decides the source collection and source partition id; the caller supplies the
     * target partition id, parent flow type and the stored artifact used for change comparison.
     */
    public SynchronizationContext createContext(Integration integration, ArtifactEvent event,
            CollectionArtifact artifact, LogicalArtifact logicalArtifact, EntityFlowType entityFlowType,
            Optional<String> targetCollectionPartitionId, Optional<EntityFlowType> parentFlowType,
            Optional<StoredArtifact> storedArtifact) {
        RepositoryCollection sourceCollection = repositoryCollectionService.retrieve(event.getCollectionId());
        // Throws IllegalStateException unless the integration has exactly two pairs, and
        // NotFoundException when the event's collection is in neither side of the first pair.
        RepositoryCollection targetCollection = findOppositeCollection(integration, event.getCollectionId());

        ArtifactAndModelMapping effectiveMappingToTarget = createEffectiveMapping(
                getMappingToTargetCollection(targetCollection));

        CollectionPair pair = integration.getPair(event.getCollectionId(), targetCollection.getId());
        // Compares the stored artifact, if any, against the freshly received source artifact of
        // the collection artifact.
        SynchronizationState synchronizationState = new SynchronizationState(storedArtifact,
                artifact.getSourceArtifact(), comparator);
        return new SynchronizationContext(artifact, synchronizationState, sourceCollection, logicalArtifact,
                targetCollection, entityFlowType, effectiveMappingToTarget, pair, integration,
                event.getCollectionPartitionId(), targetCollectionPartitionId,
                getFieldFlow(pair, logicalArtifact), parentFlowType);
    }

    /**
     * Mirrors an existing context: its target becomes the source and vice versa, using the target
     * artifact as retrieved and as stored.
     */
    public SynchronizationContext createReverseContext(CollectionArtifact originalTargetArtifact,
            LogicalArtifact targetLogicalArtifact, Optional<StoredArtifact> storedTargetArtifact,
            Artifact retrievedTargetArtifact, SynchronizationContext synchronizationContext) {
        RepositoryCollection sourceCollection = synchronizationContext.getTargetCollection();
        RepositoryCollection targetCollection = synchronizationContext.getSourceCollection();

        ArtifactAndModelMapping effectiveMappingToTarget = createEffectiveMapping(
                getMappingToTargetCollection(targetCollection));

        // Asks the integration for the pair running from the old target to the old source.
        CollectionPair pair = synchronizationContext.getIntegration().getPair(sourceCollection.getId(),
                targetCollection.getId());
        // The flow type is always UPDATE and there is no parent flow type; partition ids are
        // swapped in the same way as the collections.
        return new SynchronizationContext(originalTargetArtifact, new SynchronizationState(storedTargetArtifact,
                retrievedTargetArtifact, comparator), sourceCollection, targetLogicalArtifact, targetCollection,
                EntityFlowType.UPDATE, effectiveMappingToTarget, pair, synchronizationContext.getIntegration(),
                synchronizationContext.getTargetCollectionPartitionId(),  synchronizationContext.getSourceCollectionPartitionId(),
                getReverseFieldFlow(synchronizationContext, targetLogicalArtifact), Optional.<EntityFlowType>empty());
    }

    /**
     * Looks up the pair from the original pair's target back to its source, which should match the
     * pair obtained in createReverseContext.
     */
    private List<FieldFlow> getReverseFieldFlow(SynchronizationContext context, LogicalArtifact targetLogicalArtifact) {
        CollectionPair reversePair = context.getIntegration().getPair(context.getPair().getTargetCollectionId(),
                context.getPair().getSourceCollectionId());
        return getFieldFlow(reversePair, targetLogicalArtifact);

    }
    
    private List<FieldFlow> getFieldFlow(CollectionPair collectionPair, LogicalArtifact logicalArtifact) {
        return fieldFlowService.getFieldFlowForArtifact(collectionPair, logicalArtifact);
    }

    /**
     * Despite the local name, the collection used is the context's source, giving the mapping for
     * writing back toward where the event came from.
     */
    public ArtifactAndModelMapping getArtifactEntityMappingModelToSourceCollection(
            SynchronizationContext synchronizationContext) {
        RepositoryCollection targetCollection = synchronizationContext.getSourceCollection();
        return createEffectiveMapping(getMappingToTargetCollection(targetCollection));
    }

    private ArtifactAndModelMapping getMappingToTargetCollection(RepositoryCollection targetCollection) {
        // Only the first mapping id is used; an empty list makes List.get throw
        // IndexOutOfBoundsException.
        String mappingId = targetCollection.getMappingFromModelIds().get(0);
        return artifactEntityMappingModelService.retrieve(mappingId);
    }

    ArtifactAndModelMapping createEffectiveMapping(ArtifactAndModelMapping mapping) {
        // The predicate below is handed to the mapping's own createEffectiveMapping, which decides
        // how to apply it.
        return mapping.createEffectiveMapping(filterUnsupportedMappingTargetTypes());
    }

    private Predicate<Mapping> filterUnsupportedMappingTargetTypes() {
        // Negation makes the predicate true exactly for mappings whose target is not a worklogs
        // field.
        return MappingPredicates.targetIsWorklogsField().negate();
    }

    RepositoryCollection findOppositeCollection(Integration integration, String collectionId) {
        List<CollectionPair> pairs = integration.getCollectionPairs();
        // Exactly two pairs, one per direction, are expected; any other count is a configuration
        // error reported with the integration id.
        Preconditions.checkState(pairs.size() == 2,
                "Synchronization integration %s must have 2 collection pairs (found %s)", integration.getId(),
                pairs.size());

        // Checking only the first pair suffices for a two-way pair set. Example: pairs [A→B, B→A]
        // with collectionId B: A does not match, target B matches, so A is retrieved.
        CollectionPair firstPair = pairs.get(0);
        if (firstPair.getSourceCollectionId().equals(collectionId)) {
            return repositoryCollectionService.retrieve(firstPair.getTargetCollectionId());
        }

        if (firstPair.getTargetCollectionId().equals(collectionId)) {
            return repositoryCollectionService.retrieve(firstPair.getSourceCollectionId());
        }

        throw new NotFoundException(MessageFormat.format("Target collection for collection {0} not found", collectionId));
    }

}
