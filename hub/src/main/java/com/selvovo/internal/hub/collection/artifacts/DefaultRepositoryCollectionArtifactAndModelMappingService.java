/*
 * Picks the artifact-model mapping that applies to a repository collection, in either direction,
 * by checking the collection's candidate mapping ids against the collection's own artifact model
 * id. Both public methods null-check the collection and then share one lookup. That lookup
 * retrieves each candidate id in list order and keeps the first mapping whose model id matches.
 */
package com.selvovo.internal.hub.collection.artifacts;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultRepositoryCollectionArtifactAndModelMappingService
        implements RepositoryCollectionArtifactAndModelMappingService {

    private final ArtifactAndModelMappingService mappingModelService;

    @Inject
    DefaultRepositoryCollectionArtifactAndModelMappingService(
            ArtifactAndModelMappingService mappingModelService) {
        this.mappingModelService = checkNotNull(mappingModelService);
    }

    @Override
    public Optional<ArtifactAndModelMapping> getMappingToModel(RepositoryCollection collection) {
        checkCollection(collection);
        return getMappingModel(collection.getArtifactModelId(), collection.getMappingToModelIds());
    }

    @Override
    public Optional<ArtifactAndModelMapping> getMappingFromModel(RepositoryCollection collection) {
        checkCollection(collection);
        return getMappingModel(collection.getArtifactModelId(), collection.getMappingFromModelIds());
    }

    private Optional<ArtifactAndModelMapping> getMappingModel(@Nullable String collectionModelId,
            List<String> potentialMappingIds) {
        // A collection without a model id can match no mapping, so the candidates are never
        // retrieved.
        if (collectionModelId == null) {
            return Optional.empty();
        }

        // Retrieval is lazy under findFirst: for ids [a, b, c] where b matches, c is never
        // retrieved. An empty candidate list yields an empty result.
        return potentialMappingIds.stream().map(mappingModelService::retrieve)
                .filter(mapping -> mapping.getArtifactModelId().equals(collectionModelId)).findFirst();
    }

    private void checkCollection(RepositoryCollection collection) {
        checkNotNull(collection, "Must provide a collection");
    }
}
