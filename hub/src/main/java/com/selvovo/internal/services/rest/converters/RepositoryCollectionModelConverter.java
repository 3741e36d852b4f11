/*
 * Converts repository collections between the service model and the REST model. Going outward it
 * copies scalar fields, retrieves and converts each partition, and joins the mapping ids. It also
 * converts the search definition and resolves the model mapping by id. Going inward it fills a
 * RepositoryCollectionBuilder field by field. The search definition is replaced only when it
 * differs from the one the builder already holds, which is checked by converting the builder's
 * current state outward and comparing the JSON of both definitions.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestRepositoryCollection;
import com.selvovo.services.rest.model.RestRepositoryCollectionModelMapping;
import com.selvovo.services.rest.model.RestSearchDefinition;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionModelConverter {

    private final CollectionPartitionService collectionPartitionService;
    private final RepositoryCollectionModelMappingService repositoryCollectionModelMappingService;
    private final CollectionPartitionModelConverter collectionPartitionModelConverter;
    private final SearchDefinitionConverter searchDefinitionConverter;
    private final RepositoryCollectionModelMappingConverter repositoryCollectionModelMappingConverter;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final RepositoryCollectionTypeConverter repositoryCollectionTypeConverter;

    /**
     * Used only to serialise search definitions to JSON so that two REST definitions can be
     * compared by content.
     */
    @Autowired
    private Gson gson;

    @Inject
    RepositoryCollectionModelConverter(
            CollectionPartitionModelConverter collectionPartitionModelConverter,
            CollectionPartitionService collectionPartitionService,
            SearchDefinitionConverter searchDefinitionConverter,
            ArtifactServiceLocator artifactServiceLocator,
            RepositoryCollectionModelMappingService repositoryCollectionModelMappingService,
            RepositoryCollectionModelMappingConverter repositoryCollectionModelMappingConverter,
            RepositoryCollectionTypeConverter repositoryCollectionTypeConverter) {
        this.collectionPartitionModelConverter = collectionPartitionModelConverter;
        this.collectionPartitionService = collectionPartitionService;
        this.searchDefinitionConverter = searchDefinitionConverter;
        this.artifactServiceLocator = artifactServiceLocator;
        this.repositoryCollectionModelMappingService = repositoryCollectionModelMappingService;
        this.repositoryCollectionModelMappingConverter = repositoryCollectionModelMappingConverter;
        this.repositoryCollectionTypeConverter = repositoryCollectionTypeConverter;
    }

    public RestRepositoryCollection toRestCollection(RepositoryCollection collection) {
        RestRepositoryCollection restCollection = new RestRepositoryCollection();
        restCollection.setId(collection.getId());
        restCollection.setName(collection.getName());
        restCollection.setDescription(collection.getDescription());
        restCollection.setArtifactModelId(collection.getArtifactModelId());

        // The list starts with room for the number of partition ids, and the loop below adds one
        // converted partition per id.
        List<RestCollectionPartition> collectionPartitions = new ArrayList<RestCollectionPartition>(collection.getCollectionPartitionIds()
                .size());
        // one retrieve per partition
        restCollection.setRepositoryId(collection.getRepositoryHandle().getId());
        for (String collectionPartitionId : collection.getCollectionPartitionIds()) {
            // Each retrieved partition is copied before conversion, and its option lists are left
            // out.
            collectionPartitions.add(collectionPartitionModelConverter.toRestCollectionPartition(
                    collectionPartitionService.retrieve(collectionPartitionId).copy(), OptionsStrategy.withoutOptions()));
        }
        restCollection.setCollectionPartitions(collectionPartitions);
        // The ids that map from the model come first, then those that map to it. For example,
        // from-ids [a] and to-ids [b, c] give [a, b, c].
        restCollection.setMappingIds(getMappingIds(collection));
        restCollection.setArtifactJointIds(collection.getArtifactJointIds());

        restCollection.setSearchDefinition(searchDefinitionConverter.convert(collection.getSearchDefinition()));

        setRestModelMapping(collection, restCollection);

        restCollection.setType(repositoryCollectionTypeConverter.toRest(collection.getType()));
        restCollection.setUseAllPartitionsForOptions(collection.isUseAllPartitionsForOptions());
        return restCollection;
    }

    private void setRestModelMapping(RepositoryCollection collection, RestRepositoryCollection restCollection) {
        // A collection without a model mapping id leaves the REST model mapping unset. Otherwise
        // the mapping is retrieved and converted.
        Optional.ofNullable(collection.getModelMappingId())
            .map(repositoryCollectionModelMappingService::retrieve)
            .map(repositoryCollectionModelMappingConverter::toRest)
            .ifPresent(restCollection::setModelMapping);
            

    }

    private List<String> getMappingIds(RepositoryCollection collection) {
        return ImmutableList.<String> builder().addAll(collection.getMappingFromModelIds())
                .addAll(collection.getMappingToModelIds()).build();
    }

    /**
     * Name, id and description are set before setSearchDefinition because that step builds a
     * collection from the builder's current state to find the previous definition. The builder
     * must already hold a repository handle and, for the round trip, anything toRestCollection
     * reads.
     */
    public void marshalToService(RestRepositoryCollection restCollection, RepositoryCollectionBuilder collectionBuilder) {
        collectionBuilder.name(restCollection.getName());
        collectionBuilder.id(restCollection.getId());
        collectionBuilder.description(restCollection.getDescription());
        
        setSearchDefinition(restCollection, collectionBuilder);
        setServiceModelMapping(restCollection, collectionBuilder);
        setServiceArtifactJointIds(restCollection, collectionBuilder);

        // The REST type is required, and a null type throws NullPointerException before
        // conversion.
        collectionBuilder.type(repositoryCollectionTypeConverter.toService(Preconditions.checkNotNull(restCollection
                .getType())));
        collectionBuilder.useAllPartitionsForOptions(restCollection.isUseAllPartitionsForOptions());
    }

    private void setSearchDefinition(RestRepositoryCollection restCollection,
            RepositoryCollectionBuilder collectionBuilder) {
        // The builder's current search definition is converted to REST form so that it can be
        // compared in the same form as the incoming one. This also retrieves every partition of
        // the builder's collection.
        RestSearchDefinition previousSearchDefinition = toRestCollection(collectionBuilder.create())
                .getSearchDefinition();
        RestSearchDefinition newSearchDefinition = restCollection.getSearchDefinition();

        if (hasSearchDefinitionChanged(previousSearchDefinition, newSearchDefinition)) {
            // The repository handle must be set on the builder, otherwise checkNotNull throws. It
            // selects the ArtifactService used to convert the definition.
            ArtifactService artifactService = artifactServiceLocator.getArtifactService(Preconditions
                    .checkNotNull(collectionBuilder.getRepositoryHandle()));
            collectionBuilder.searchDefinition(searchDefinitionConverter.convert(restCollection.getSearchDefinition(),
                    artifactService, false));
        }
    }

    private boolean hasSearchDefinitionChanged(@Nullable RestSearchDefinition previousSearchDefinition,
            @Nullable RestSearchDefinition newSearchDefinition) {
        // Two null definitions count as unchanged and exactly one null counts as changed.
        // Otherwise the definitions differ when their Gson JSON strings differ, so field order and
        // the serialised content decide the result.
        if (previousSearchDefinition == null && newSearchDefinition == null) {
            return false;
        } else if (previousSearchDefinition == null || newSearchDefinition == null) {
            return true;
        }
        return !gson.toJson(newSearchDefinition).equals(gson.toJson(previousSearchDefinition));
    }

    private void setServiceModelMapping(RestRepositoryCollection restCollection,
            RepositoryCollectionBuilder collectionBuilder) {
        // A missing model mapping, or a mapping without an id, leaves the builder's existing model
        // mapping id as it is.
        Optional.ofNullable(restCollection.getModelMapping())
            .map(RestRepositoryCollectionModelMapping::getId)
            .ifPresent(collectionBuilder::modelMappingId);
    }

    /**
     * Sets the artifact joint ids on the builder, using an empty list when none are given.
     * 
     * @param restRepositoryCollection
     * @param collectionBuilder
     */
    private void setServiceArtifactJointIds(RestRepositoryCollection restRepositoryCollection,
            RepositoryCollectionBuilder collectionBuilder) {
        List<String> artifactJointIds = Optional.ofNullable(restRepositoryCollection.getArtifactJointIds())
                .orElseGet(ImmutableList::of);
        collectionBuilder.artifactJointIds(artifactJointIds);
    }
}
