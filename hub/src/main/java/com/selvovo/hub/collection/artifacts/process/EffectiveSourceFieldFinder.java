/*
 * Finds, for a collection and a target field, the fields that feed that target in each collection
 * paired with it. findPairedCollections takes the other side of every collection pair, across all
 * integrations, that involves the collection. For each paired collection,
 * getSourceFieldsOfMappingsWithTarget reads its mapping to the model and keeps field mappings
 * whose targets include the field. It then resolves their sources in that collection's artifact
 * schema. The results go into an immutable multimap keyed by paired collection.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class EffectiveSourceFieldFinder {

    private final CollectionService collectionService;

    private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionMappingService;

    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;

    private final IntegrationService integrationService;

    /**
     * A paired collection with no matching source field adds no entry and so is not a key; with no
     * pairs at all the result is empty.
     */
    Multimap<RepositoryCollection, Field<?>> getPairedCollectionsAndSourceFields(RepositoryCollection collection,
            Field<?> targetField) {
        ImmutableMultimap.Builder<RepositoryCollection, Field<?>> builder = ImmutableMultimap.builder();
        for (RepositoryCollection pairedCollection : findPairedCollections(collection)) {
            builder.putAll(pairedCollection, getSourceFieldsOfMappingsWithTarget(pairedCollection, targetField));
        }
        return builder.build();
    }

    /**
     * Without a mapping to the model the set is empty. Sources that do not resolve within the
     * schema are dropped, and a field shared by several mappings counts once.
     */
    private Set<Field<?>> getSourceFieldsOfMappingsWithTarget(RepositoryCollection collection, Field<?> targetField) {
        Schema schema = repositoryCollectionSchemaService.getArtifactSchema(collection);
        Optional<ArtifactAndModelMapping> mapping = repositoryCollectionMappingService.getMappingToModel(collection);
        if (!mapping.isPresent()) {
            return ImmutableSet.of();
        }
        return mapping.get().getArtifactMappings().getFieldMappings().stream().filter(f -> hasTarget(f, targetField))
                .flatMap(m -> m.getSources().stream().map(f -> f.resolveWithin(schema)).flatMap(Optional::stream))
                .collect(Collectors.toSet());
    }

    /**
     * A target matches when resolving it within a list holding only the given field yields a
     * field.
     */
    private boolean hasTarget(FieldMapping fieldMapping, Field<?> target) {
        return fieldMapping.getTargets().stream().anyMatch(f -> f.resolveWithin(ImmutableList.of(target)).isPresent());
    }

    /**
     * Ids are deduplicated before retrieval, so a collection paired through several integrations
     * is listed once. Retrieved collections that are not RepositoryCollection instances are left
     * out.
     */
    private List<RepositoryCollection> findPairedCollections(RepositoryCollection collection) {
        return integrationService.list().stream().flatMap(i -> i.getCollectionPairs().stream())
                .map(cp -> getPairedCollectionIdIfApplicable(collection, cp)).flatMap(Optional::stream).distinct()
                .map(collectionService::retrieve).flatMap(TypedStream.instancesOf(RepositoryCollection.class))
                .collect(Collectors.toList());
    }

    /**
     * Example: for a pair with source a and target b, collection a gives b, collection b gives a,
     * and collection c gives nothing.
     */
    private Optional<String> getPairedCollectionIdIfApplicable(RepositoryCollection collection, CollectionPair pair) {
        if (collection.getId().equals(pair.getSourceCollectionId())) {
            return Optional.of(pair.getTargetCollectionId());
        }
        if (collection.getId().equals(pair.getTargetCollectionId())) {
            return Optional.of(pair.getSourceCollectionId());
        }
        return Optional.empty();
    }

    public EffectiveSourceFieldFinder(CollectionService collectionService,
            RepositoryCollectionArtifactAndModelMappingService repositoryCollectionMappingService,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService, IntegrationService integrationService) {
        this.collectionService = collectionService;
        this.repositoryCollectionMappingService = repositoryCollectionMappingService;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.integrationService = integrationService;
    }
}
