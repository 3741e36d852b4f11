/*
 * Collects every model that an artifact event storage entry relates to into one set and turns that
 * set into a HubContext. The models are the integration, the event's collection and the
 * integration's potential target collections, plus, for each repository collection, its resolvable
 * partitions, mapping models, artifact models, script models and repository. createContext is the
 * entry point. It calls the public addRelatedModels, which visits each collection id through
 * addCollectionAndRelatedModels and then the private overload. A partition is added only when it
 * is unambiguous: either the event's own partition in its source collection, or the single route
 * target partition in a collection.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.RouteEndpoint;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.services.integration.RouteTargetService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
/**
 * Provides context to target collection partitions and underlying provider, if not ambiguous.
 */
public class ArtifactEventStorageEntryNextEventContextProvider {

    private final IntegrationService integrationService;
    private final HubContextService contextService;
    private final CollectionService collectionService;
    private final ArtifactAndModelMappingService mappingModelService;
    private final ArtifactModelService artifactModelService;
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    private final ScriptModelService scriptModelService;
    private final CollectionPartitionService partitionService;
    private final RouteTargetService routeTargetService;

    @Inject
    ArtifactEventStorageEntryNextEventContextProvider(HubContextService contextService,
            IntegrationService integrationService, CollectionService collectionService,
            ArtifactAndModelMappingService mappingModelService, ArtifactModelService artifactModelService,
            ArtifactRepositoryRegistry artifactRepositoryRegistry, ScriptModelService scriptModelService,
            CollectionPartitionService partitionService, RouteTargetService routeTargetService) {
        // checkNotNull returns its argument, so each field is checked and assigned in one step,
        // and a missing collaborator fails at construction time.
        this.contextService = checkNotNull(contextService);
        this.integrationService = checkNotNull(integrationService);
        this.collectionService = checkNotNull(collectionService);
        this.mappingModelService = checkNotNull(mappingModelService);
        this.artifactModelService = checkNotNull(artifactModelService);
        this.artifactRepositoryRegistry = checkNotNull(artifactRepositoryRegistry);
        this.scriptModelService = checkNotNull(scriptModelService);
        this.partitionService = checkNotNull(partitionService);
        this.routeTargetService = checkNotNull(routeTargetService);
    }

    public HubContext createContext(ArtifactEventStorageEntry storageEntry) {
        // A set is used so that a model reached more than once appears only once in the context,
        // for example a mapping model listed in both a collection's from and to lists, or shared
        // by two collections.
        ImmutableSet.Builder<Object> builder = ImmutableSet.builder();
        // A lookup that fails with NotFoundException ends the walk early. The builder still holds
        // everything added before the failure, so a partial context is returned instead of the
        // exception.
        try {
            addRelatedModels(builder, storageEntry);
        } catch (NotFoundException e) {
            // model may have been deleted
        }
        // The set's elements are passed as the varargs array of contextService.create.
        return contextService.create(builder.build().toArray());
    }

    /**
     * Adds into a caller-supplied builder. NotFoundException from any lookup propagates out of
     * here; only createContext absorbs it.
     */
    public void addRelatedModels(ImmutableSet.Builder<Object> builder,
            ArtifactEventStorageEntry storageEntry) {
        Integration integration = integrationService.retrieve(storageEntry.getIntegrationId());
        builder.add(integration);

        // The source collection id comes first, followed by the integration's potential target
        // ids. Because these form a set that keeps insertion order, source "A" with targets ["A",
        // "B"] visits A once and then B.
        for (String collectionId : ImmutableSet.<String>builder().add(storageEntry.getArtifactEvent().getCollectionId())
                .addAll(integration.getPotentialTargetCollectionIds()).build()) {
            addCollectionAndRelatedModels(builder, collectionId, integration, storageEntry);
        }
    }

    private void addCollectionAndRelatedModels(ImmutableSet.Builder<Object> builder, String collectionId,
            Integration integration, ArtifactEventStorageEntry storageEntry) {
        Collection collection = collectionService.retrieve(collectionId);
        builder.add(collection);
        // A collection that is not a RepositoryCollection contributes only itself. No partitions,
        // mappings or repository are looked up for it.
        if (collection instanceof RepositoryCollection) {
            addRelatedModels(builder, (RepositoryCollection) collection, integration, storageEntry);
        }
    }

    private void addRelatedModels(ImmutableSet.Builder<Object> builder, RepositoryCollection collection,
            Integration integration, ArtifactEventStorageEntry storageEntry) {
        // Partitions come first. At most one is returned per collection, as decided in
        // getRelatedCollectionPartitions.
        builder.addAll(getRelatedCollectionPartitions(collection, integration, storageEntry));

        // Mapping models in both directions are expanded the same way. Duplicates across the two
        // lists are dropped by the set.
        for (String mappingModelId : collection.getMappingFromModelIds()) {
            addRelatedModelsByMappingModelId(builder, mappingModelId);
        }
        for (String mappingModelId : collection.getMappingToModelIds()) {
            addRelatedModelsByMappingModelId(builder, mappingModelId);
        }

        // The repository itself is resolved from the collection's handle through the registry.
        builder.add(artifactRepositoryRegistry.retrieve(collection.getRepositoryHandle()));
    }

    /**
     * Returns either a single partition or an empty list. For example, if routes point to
     * partitions p1 and p2 of this collection, neither is added because the target is ambiguous;
     * if they point only to p1, p1 is returned.
     */
    private List<CollectionPartition> getRelatedCollectionPartitions(RepositoryCollection collection,
            Integration integration, ArtifactEventStorageEntry storageEntry) {
    	ArtifactEvent event = storageEntry.getArtifactEvent();
        // Only the event's own collection can use the event's partition id directly, and no routes
        // are consulted for it. Other collections, and events without a partition id, fall through
        // to the route-based lookup.
        if (collection.getId().equals(event.getCollectionId())) {
            // The storage entry is from this collection.
            if (event.getCollectionPartitionId().isPresent()) {
                // Return the partition for the event.
                return ImmutableList
                        .of(partitionService.retrieve(event.getCollectionPartitionId().get()));
            }
        }

        // Return the partitions in this collection that are potential targets of the event.
        List<CollectionPartition> potentialTargetPartitions = getPotentialTargetCollectionPartitions(collection,
                integration, event);

        // If there is only one, return it.
        return Optional.of(potentialTargetPartitions).filter(p -> p.size() == 1).orElse(ImmutableList.of());
    }

    /**
     * Keeps only this collection's partitions whose id appears among the route target ids. Ids
     * that belong to endpoints in other collections simply match nothing here.
     */
    private List<CollectionPartition> getPotentialTargetCollectionPartitions(RepositoryCollection collection,
            Integration integration, ArtifactEvent event) {
        List<String> potentialTargetPartitionIds = getPotentialTargetCollectionPartitionIds(integration, event);
        return partitionService.findCollectionPartitions(collection).stream()
                .filter(partition -> potentialTargetPartitionIds.contains(partition.getId())).collect(
                        Collectors.toList());
    }

    private List<String> getPotentialTargetCollectionPartitionIds(Integration integration,
            ArtifactEvent event) {
        // Each potential route endpoint contributes its partition id. Duplicate ids are kept, but
        // they do not affect the contains check above.
        return routeTargetService.getPotentialRouteTargets(event, integration).stream()
                .map(RouteEndpoint::getCollectionPartitionId).collect(Collectors.toList());
    }

    /**
     * For one mapping model, adds the model itself, its artifact model, its optional person
     * mapping script and every script used by a scripted value transformation.
     */
    private void addRelatedModelsByMappingModelId(ImmutableSet.Builder<Object> builder, String mappingModelId) {

        ArtifactAndModelMapping mappingModel = mappingModelService.retrieve(mappingModelId);
        builder.add(mappingModel);

        builder.add(artifactModelService.retrieve(mappingModel.getArtifactModelId()));

        // A null person mapping script id becomes an empty Optional, so no script is looked up.
        addScriptModel(builder, Optional.ofNullable(mappingModel.getPersonMappingScriptId()));

        // Field mappings without a transformation are skipped. Each remaining transformation is
        // copied into a builder so that its configuration can be read, and only scripted
        // configurations contribute a script id.
        mappingModel.getArtifactMappings().getFieldMappings().stream()
                .map(FieldMapping::getValueTransformation)
                .map(transform -> Optional.ofNullable(transform).map(ValueTransformation::copy).map(ValueTransformationBuilder::getConfiguration))
                .flatMap(Optional::stream)
                .filter(ScriptedValueTransformationConfiguration.class::isInstance)
                .map(ScriptedValueTransformationConfiguration.class::cast)
                .forEach(configuration -> {
                    addScriptModel(builder, Optional.of(configuration.getScriptId()));
                });
    }

    private void addScriptModel(ImmutableSet.Builder<Object> builder, Optional<String> scriptModelId) {
        // An empty id adds nothing; a present id is retrieved and added.
        scriptModelId.map(scriptModelService::retrieve).ifPresent(builder::add);
    }

}
