package com.selvovo.internal.hub.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.SourceLookupKeyService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Looks the candidate fields up in the artifact model of each pair's source collection; pairs that already have a
 * lookup key, or whose source collection has no model or none of the fields, are left as they are.
 */
@Component
class DefaultSourceLookupKeyService implements SourceLookupKeyService {

    private final CollectionService collectionService;
    private final ArtifactModelService artifactModelService;

    @Inject
    DefaultSourceLookupKeyService(CollectionService collectionService, ArtifactModelService artifactModelService) {
        this.collectionService = checkNotNull(collectionService);
        this.artifactModelService = checkNotNull(artifactModelService);
    }

    @Override
    public Integration initializeField(Integration integration, StandardField<?>... candidateFields) {
        checkNotNull(integration, "Must provide an integration");
        // The candidates are tried in the order given and the first one in the schema wins. e.g.
        // with (A, B) and a schema holding only B, B is chosen.
        List<StandardField<?>> candidates = ImmutableList.copyOf(checkNotNull(candidateFields,
                "Must provide candidateFields"));
        List<CollectionPair> pairs = integration.getCollectionPairs().stream()
                .map(pair -> initializeField(pair, candidates))
                .collect(Collectors.toList());
        // Unchanged pairs come back as the same instances, so when no field was set the lists are
        // equal and the given integration is returned.
        if (pairs.equals(integration.getCollectionPairs())) {
            return integration;
        }
        return integration.copy().collectionPairs(pairs).create();
    }

    private CollectionPair initializeField(CollectionPair pair, List<StandardField<?>> candidates) {
        // An existing lookup key is never replaced.
        if (pair.getSourceLookupKeyField().isPresent()) {
            return pair;
        }
        Optional<FieldDescriptor<?>> keyField = getModelSchema(pair.getSourceCollectionId())
                .flatMap(schema -> findFirstField(schema, candidates));
        if (!keyField.isPresent()) {
            return pair;
        }
        return pair.copy().sourceLookupKeyField(keyField).create();
    }

    private Optional<Schema> getModelSchema(String collectionId) {
        // A collection without an artifact model id yields no schema, which leaves the pair
        // unchanged.
        return Optional.ofNullable(collectionService.retrieve(collectionId).getArtifactModelId())
                .map(modelId -> artifactModelService.retrieve(modelId).getArtifactSchemaModel().getSchema());
    }

    private Optional<FieldDescriptor<?>> findFirstField(Schema schema, List<StandardField<?>> candidates) {
        return candidates.stream()
                .map(standardField -> (Field<?>) schema.getField(standardField))
                .filter(Objects::nonNull)
                .<FieldDescriptor<?>> map(FieldDescriptor::from)
                .findFirst();
    }
}
