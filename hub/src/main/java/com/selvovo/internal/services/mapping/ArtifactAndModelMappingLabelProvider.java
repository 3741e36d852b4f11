/*
 * Builds readable labels for ArtifactAndModelMapping configuration objects. createLabel first
 * resolves the artifact model's name. It then scans all repository collections for the first one
 * that refers to the mapping's id, and names that collection and the direction when one is found.
 * Otherwise it falls back to a label that names only the model. Both services are fetched through
 * providers on each call.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.MappingDirection;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAndModelMappingLabelProvider extends LabelProvider {

    private final Provider<ArtifactModelService> artifactModelService;
    private final Provider<RepositoryCollectionService> collectionService;

    @Getter
    @RequiredArgsConstructor
    private static class CollectionAndDirection {
        @NonNull
        private final RepositoryCollection collection;
        @NonNull
        private final MappingDirection mappingDirection;
    }

    @Inject
    ArtifactAndModelMappingLabelProvider(Provider<ArtifactModelService> artifactModelService,
            Provider<RepositoryCollectionService> collectionService) {
        this.artifactModelService = checkNotNull(artifactModelService);
        this.collectionService = checkNotNull(collectionService);
    }

    @Override
    public boolean supportsConfigurationType(Class<?> type) {
        return ArtifactAndModelMapping.class.isAssignableFrom(type);
    }

    @Override
    protected String createLabel(Object element) {
        ArtifactAndModelMapping mapping = (ArtifactAndModelMapping) element;
        String modelLabel = getArtifactModelLabel(mapping.getArtifactModelId());

        Optional<CollectionAndDirection> collectionAndDirection = findCollectionUsingMapping(mapping);
        // For a collection named Orders that uses the mapping as its to-model mapping, with a
        // model named Customer, the label is "Orders mapping to model Customer"; with no
        // collection using it, the label is "Mapping to model Customer".
        return collectionAndDirection
                .map(c -> createLabel(c, modelLabel))
                .orElse(MessageFormat.format("Mapping to model {0}", modelLabel));
    }

    private String getArtifactModelLabel(String artifactModelId) {
        try {
            return artifactModelService.get().retrieve(artifactModelId).getName();
        } catch (NotFoundException e) {
            // An unknown model id still yields a label, e.g. id abc gives with id "abc", which
            // makes the full label read Mapping to model with id "abc".
            return MessageFormat.format("with id \"{0}\"", artifactModelId);
        }
    }

    private Optional<CollectionAndDirection> findCollectionUsingMapping(ArtifactAndModelMapping mapping) {
        // The direction is computed twice for the chosen collection, once to filter and once to
        // build the pair; the second get() succeeds because the filter already saw a present value
        // for the same inputs.
        return collectionService.get().list().stream()
                .filter(c -> getDirectionMappingIsUsedIn(mapping, c).isPresent())
                .findFirst()
                .map(c -> new CollectionAndDirection(c, getDirectionMappingIsUsedIn(mapping, c).get()));
    }

    private Optional<MappingDirection> getDirectionMappingIsUsedIn(ArtifactAndModelMapping mapping,
            RepositoryCollection collection) {
        // A mapping listed in both the from-model and to-model ids of one collection is reported
        // as MODEL_TO_COLLECTION, because the from-model check runs first.
        if (collection.getMappingFromModelIds().contains(mapping.getId())) {
            return Optional.of(MappingDirection.MODEL_TO_COLLECTION);
        } else if (collection.getMappingToModelIds().contains(mapping.getId())) {
            return Optional.of(MappingDirection.COLLECTION_TO_MODEL);
        }
        return Optional.empty();
    }

    private String createLabel(CollectionAndDirection collectionAndDirection, String modelLabel) {
        return MessageFormat.format("{0} mapping {1} model {2}",
                collectionAndDirection.getCollection().getName(),
                (collectionAndDirection.getMappingDirection().equals(MappingDirection.COLLECTION_TO_MODEL) ? "to"
                        : "from"),
                modelLabel);
    }
}
