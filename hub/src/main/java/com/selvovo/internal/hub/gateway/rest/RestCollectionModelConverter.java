/*
 * Maps between the REST model of a collection and the domain RestCollection, in both directions.
 * Going out, each property is copied into a new RestCollectionModel, and each model field
 * repository becomes a pair of field id and repository handle id. Coming in, the model's values
 * are written into a builder the caller supplies, so the same code serves creation from a fresh
 * builder and updates from a copy of an existing collection. Each repository id is looked up in
 * the registry and replaced by that repository's handle.
 */
package com.selvovo.internal.hub.gateway.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.gateway.rest.model.ModelFieldRepositoryModel;
import com.selvovo.hub.gateway.rest.model.RestCollectionModel;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionBuilder;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RestCollectionModelConverter {

    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;

    @Inject
    RestCollectionModelConverter(ArtifactRepositoryRegistry artifactRepositoryRegistry) {
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
    }

    /**
     * The id is copied out here but is never written back by marshallToRestCollection, so a
     * model's id only travels outward.
     */
    public RestCollectionModel toModelRestCollection(RestCollection restCollection) {
        RestCollectionModel restCollectionModel = new RestCollectionModel();
        restCollectionModel.setId(restCollection.getId());
        restCollectionModel.setName(restCollection.getName());
        restCollectionModel.setDescription(restCollection.getDescription());
        restCollectionModel.setPath(restCollection.getPath());
        restCollectionModel.setToken(restCollection.getToken());
        restCollectionModel.setArtifactModelId(restCollection.getArtifactModelId());
        restCollectionModel.setModelFieldRepositories(toModelFieldRepositoryModel(restCollection
                .getModelFieldRepositories()));
        restCollectionModel.setPayloadTransformationScriptId(restCollection.getPayloadTransformationScriptId());

        return restCollectionModel;
    }

    /**
     * Sets every property except the id on the builder and leaves the call to create to the
     * caller.
     */
    public void marshallToRestCollection(RestCollectionModel restCollectionModel,
            RestCollectionBuilder restCollectionBuilder) {
        restCollectionBuilder.name(restCollectionModel.getName()).description(restCollectionModel.getDescription())
                .path(restCollectionModel.getPath()).token(restCollectionModel.getToken())
                .artifactModelId(restCollectionModel.getArtifactModelId())
                .modelFieldRepositories(toModelFieldRepository(restCollectionModel.getModelFieldRepositories()))
                .payloadTransformationScriptId(restCollectionModel.getPayloadTransformationScriptId());
    }

    /**
     * repositoryId and fieldId must both be non-null or WebServicePreconditions rejects the
     * request with the given message. The repository id is checked and resolved before the field
     * id is checked, so a bad repository id is reported first.
     */
    private List<ModelFieldRepository> toModelFieldRepository(
            List<ModelFieldRepositoryModel> modelFieldRepositoryModels) {
        return modelFieldRepositoryModels.stream().map(modelFieldRepositoryModel -> {
            String repositoryId = WebServicePreconditions.validateNotNull(modelFieldRepositoryModel.getRepositoryId(),
                    "Must provide a repositoryId");
            ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(repositoryId);

            return new ModelFieldRepository(WebServicePreconditions.validateNotNull(modelFieldRepositoryModel.getFieldId(),
                    "Must provide a fieldId"), repository.toHandle());
        }).collect(Collectors.toList());
    }

    private List<ModelFieldRepositoryModel> toModelFieldRepositoryModel(
            @Nullable List<ModelFieldRepository> modelFieldRepositories) {
        // A null list maps to an empty immutable list, so the model always holds a list.
        if (modelFieldRepositories == null) {
            return ImmutableList.of();
        }

        return modelFieldRepositories
                .stream()
                .map(modelFieldRepository -> new ModelFieldRepositoryModel(modelFieldRepository.getFieldId(),
                        modelFieldRepository.getRepositoryHandle().getId())).collect(Collectors.toList());
    }

}
