/*
 * Writes the data of a new artifact event into a matching artifact in one of an integration's
 * target collections. handleArtifactNew calls locateAndUpdateArtifact, which finds the target
 * artifact and computes the logical artifact from the event. It then builds a delta by applying
 * the target collection's first from-model mapping onto a working copy of the target artifact. The
 * delta goes to updateArtifact, and observers are notified only when that call returns true.
 * Change events are ignored, and prototype scope makes Spring create a separate instance for each
 * injection.
 */
package com.selvovo.internal.hub.gateway;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactNewEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider.LogicalArtifactWithSource;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.sink.ArtifactUpdateIntegrationSink;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
class DefaultArtifactUpdateIntegrationSink extends ArtifactUpdateIntegrationSink {

    private final EntityMappingService entityMappingService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final ArtifactAndModelMappingService artifactEntityMappingModelService;
    private final LogicalArtifactProvider logicalArtifactProvider;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final ArtifactModelService artifactModelService;

    @Inject
    DefaultArtifactUpdateIntegrationSink(ArtifactModelService artifactModelService,
            @ProcessingScope EntityMappingService entityMappingService, ArtifactServiceLocator artifactServiceLocator,
            ArtifactAndModelMappingService artifactEntityMappingModelService,
            LogicalArtifactProvider logicalArtifactProvider,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService) {
        this.artifactModelService = checkNotNull(artifactModelService);
        this.entityMappingService = checkNotNull(entityMappingService);
        this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
        this.artifactEntityMappingModelService = artifactEntityMappingModelService;
        this.logicalArtifactProvider = checkNotNull(logicalArtifactProvider);
        this.repositoryCollectionArtifactService = checkNotNull(repositoryCollectionArtifactService);
    }

    @Override
    public void handleArtifactChanged(Integration configuration, ArtifactChangeEvent event) {
        // currently do not do anything for change events
    }

    @Override
    public void handleArtifactNew(Integration configuration, ArtifactNewEvent event) {
        locateAndUpdateArtifact(configuration, event);

    }

    /**
     * When no artifact is located, the method returns without computing the logical artifact,
     * building a delta, updating or notifying. The logical artifact is computed only after a
     * target has been found.
     */
    void locateAndUpdateArtifact(Integration integration, ArtifactEvent event) {
        // attempt to find an artifact for the event in any of the target collections of the integration
        Optional<LocatedArtifact> locatedArtifact = locateArtifactInTargetCollections(integration, event);

        if (locatedArtifact.isPresent()) {

            LogicalArtifactWithSource logicalArtifactWithSource = logicalArtifactProvider
                    .computeLogicalArtifactFromEvent(integration, event);

            // A null delta fails here with a NullPointerException, before updateArtifact is ever
            // called.
            ArtifactDelta delta = checkNotNull(createDelta(integration, locatedArtifact.get(), event,
                    logicalArtifactWithSource));

            // observers are notified with the source artifact if there is one, otherwise the logical artifact
            if (updateArtifact(integration, delta, event, locatedArtifact.get().getCollection())) {
                // The cast to Entity widens the Optional's element type, so orElse can fall back
                // to the LogicalArtifact of the same result.
                notifyArtifactObserverArtifactProcessedWithChanges(logicalArtifactWithSource
                        .getSourceArtifact().map((e) -> (Entity) e)
                        .orElse(logicalArtifactWithSource.getLogicalArtifact()), locatedArtifact.get().getArtifact());
            }
        }
    }

    /**
     * Gathers the three inputs the mapping needs: the pair that links the event's collection to
     * the located artifact's collection, that collection's mapping, and the artifact service for
     * the target's repository handle. It then hands them to the overload.
     */
    private ArtifactDelta createDelta(Integration integration, LocatedArtifact locatedArtifact, ArtifactEvent event,
            LogicalArtifactWithSource logicalArtifactWithSource) {
        CollectionPair pair = integration.getPair(event.getCollectionId(), locatedArtifact.getCollection().getId());
        ArtifactAndModelMapping mapping = computeMappingFromModel(locatedArtifact.getCollection());
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(locatedArtifact.getArtifact()
                .getRepositoryHandle());

        return createDelta(pair, locatedArtifact.getCollection(), locatedArtifact.getArtifact(),
                logicalArtifactWithSource.getLogicalArtifact(), mapping, artifactService);
    }

    private ArtifactAndModelMapping computeMappingFromModel(RepositoryCollection collection) {
        // Only the first of the collection's from-model mapping ids is used. An empty id list
        // makes get(0) throw IndexOutOfBoundsException.
        return artifactEntityMappingModelService.retrieve(collection.getMappingFromModelIds().get(0));
    }

    /**
     * The mapping writes into a working copy rather than into the target artifact, and the result
     * is the delta of those writes. The partition resolved for the target artifact goes into the
     * mapping context.
     */
    ArtifactDelta createDelta(CollectionPair pair, RepositoryCollection targetArtifactCollection,
            Artifact targetArtifact, LogicalArtifact logicalArtifact, ArtifactAndModelMapping mapping,
            ArtifactService artifactService) {
        ArtifactWorkingCopy targetArtifactWorkingCopy = targetArtifact.createWorkingCopy();
        // Resolve the partition for the given Artifact
        CollectionPartition targetPartition = repositoryCollectionArtifactService.resolvePartition(
                targetArtifactCollection, targetArtifact);

        EntityMappingContext mappingContext = createMappingContext(pair, logicalArtifact, artifactService,
                targetArtifactWorkingCopy, targetPartition);

        applyMapping(mapping, mappingContext);

        // The delta must be taken after applyMapping, because it reflects only what the mapping
        // changed on the working copy.
        return targetArtifactWorkingCopy.toDelta();
    }

    private EntityMappingContext createMappingContext(CollectionPair pair, LogicalArtifact logicalArtifact,
            ArtifactService artifactService, ArtifactWorkingCopy targetArtifactWorkingCopy,
            CollectionPartition targetPartition) {
        EntityContext sourceContext = EntityContexts.create(logicalArtifact, artifactModelService);
        MappingSource source = MappingSources.createFromContext(sourceContext);
        // The target context is mutable because the mapping writes the mapped fields into the
        // working copy through it.
        MutableEntityContext targetContext = EntityContexts.create(targetArtifactWorkingCopy, artifactService);

        // The partition is always present here, the flow type is always UPDATE, and the default
        // field flow comes from the collection pair.
        return EntityMappingContext.create(source, targetContext, Optional.of(targetPartition), EntityFlowType.UPDATE,
                getDefaultFieldFlow(pair));
    }

    private void applyMapping(ArtifactAndModelMapping mapping, EntityMappingContext mappingContext) {
        // The narrowed mapping supplies both the mapping and the artifact mappings passed with it,
        // so the two arguments always come from the same object.
        ArtifactAndModelMapping effectiveMapping = mapping.withoutSubEntities();
        entityMappingService.applyMapping(effectiveMapping, effectiveMapping.getArtifactMappings(), mappingContext);
    }
}
