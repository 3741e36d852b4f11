/*
 * Builds, for one collection artifact, a multimap from each logical model field to the artifact
 * fields that a field mapping links to it. The public method picks the entity mapping for the
 * given direction, decides which side of every field mapping is the artifact side and which is the
 * model side, and loads the model schema. Each field mapping is then resolved on both sides.
 * Artifact-side descriptors are resolved against the artifact and kept only if they are in the
 * caller's include set, and model-side descriptors are resolved against the schema. Descriptors
 * that resolve to nothing are dropped without error.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableSetMultimap.Builder;
import com.google.common.collect.SetMultimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.MappingDirection;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LogicalFieldToArtifactFieldMultimapComputer {
    private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;
    private final ArtifactModelService artifactModelService;

    @Inject
    LogicalFieldToArtifactFieldMultimapComputer(RepositoryCollectionArtifactAndModelMappingService mappingModelService,
            ArtifactModelService artifactModelService) {
        this.mappingModelService = checkNotNull(mappingModelService);
        this.artifactModelService = checkNotNull(artifactModelService);
    }

    /**
     * Throws IllegalStateException if the collection has no model id. Returns an empty immutable
     * multimap when there is no entity mapping for the direction or the include set is empty, so
     * the model is not loaded in those cases. The returned multimap is always immutable.
     */
    public SetMultimap<Field<?>, Field<?>> computeLogicalFieldToArtifactFieldMultimap(
            MappingDirection mappingDirection, RepositoryCollection repositoryCollection,
            CollectionArtifact artifact, Set<Field<?>> artifactFieldsToInclude) {
        checkState(repositoryCollection.getArtifactModelId() != null,
                "repositoryCollection must have a model");

        Optional<ArtifactAndModelMapping> entityMapping = getEntityMapping(mappingDirection, repositoryCollection);
        if (!entityMapping.isPresent() || artifactFieldsToInclude.isEmpty()) {
            return ImmutableSetMultimap.of();
        }

        // Direction decides orientation: for COLLECTION_TO_MODEL the artifact fields are a
        // mapping's sources and the model fields its targets, and for any other direction the two
        // are swapped. Both functions must therefore be chosen from the same direction.
        Function<FieldMapping, List<FieldDescriptor<?>>> getArtifactFieldsFunction = getFieldMappingToArtifactFieldFunction(
                mappingDirection);
        Function<FieldMapping, List<FieldDescriptor<?>>> getModelFieldsFunction = getFieldMappingToModelFieldFunction(
                mappingDirection);
        Schema logicalArtifactSchema = getLogicalArtifactSchema(repositoryCollection);

        return createLogicalFieldToArtifactFieldMultimap(entityMapping.get(), getArtifactFieldsFunction,
                getModelFieldsFunction, logicalArtifactSchema, artifact, artifactFieldsToInclude);
    }

    private Optional<ArtifactAndModelMapping> getEntityMapping(MappingDirection mappingDirection,
            RepositoryCollection repositoryCollection) {
        return mappingDirection == MappingDirection.COLLECTION_TO_MODEL
                ? mappingModelService.getMappingToModel(repositoryCollection)
                : mappingModelService.getMappingFromModel(repositoryCollection);
    }

    private Function<FieldMapping, List<FieldDescriptor<?>>> getFieldMappingToArtifactFieldFunction(
            MappingDirection mappingDirection) {
        return mappingDirection == MappingDirection.COLLECTION_TO_MODEL
                ? FieldMapping::getSources
                : Mapping::getTargets;
    }

    private Function<FieldMapping, List<FieldDescriptor<?>>> getFieldMappingToModelFieldFunction(
            MappingDirection mappingDirection) {
        return mappingDirection == MappingDirection.COLLECTION_TO_MODEL
                ? Mapping::getTargets
                : FieldMapping::getSources;
    }

    /**
     * Takes the schema from a working copy of the model looked up by the collection's model id,
     * which the public method has already required to be non-null.
     */
    private Schema getLogicalArtifactSchema(RepositoryCollection repositoryCollection) {
        return artifactModelService.retrieve(checkNotNull(repositoryCollection.getArtifactModelId()))
                .createWorkingCopy().getSchema();
    }

    private SetMultimap<Field<?>, Field<?>> createLogicalFieldToArtifactFieldMultimap(
            ArtifactAndModelMapping entityMapping,
            Function<FieldMapping, List<FieldDescriptor<?>>> getArtifactFieldsFunction,
            Function<FieldMapping, List<FieldDescriptor<?>>> getModelFieldsFunction, Schema logicalArtifactSchema,
            CollectionArtifact artifact, Set<Field<?>> artifactFieldsToInclude) {
        // A set multimap keeps each model-to-artifact pair once, so the same pair produced by
        // several field mappings appears a single time.
        Builder<Field<?>, Field<?>> builder = ImmutableSetMultimap.builder();
        for (FieldMapping fieldMapping : entityMapping.getArtifactMappings().getFieldMappings()) {
            List<Field<?>> artifactFields = getIncludedArtifactFields(fieldMapping, getArtifactFieldsFunction,
                    artifact, artifactFieldsToInclude);
            List<Field<?>> modelFields = getModelFields(fieldMapping, getModelFieldsFunction, logicalArtifactSchema);
            // Pairs every resolved model field with every included artifact field of this mapping.
            // Example: sources a1 and a2, target m, direction COLLECTION_TO_MODEL and include set
            // {a1} give m→a1 only. When no artifact field survives the filter, putAll adds nothing
            // and m does not become a key.
            modelFields.forEach(field -> builder.putAll(field, artifactFields));
        }
        return builder.build();
    }

    private List<Field<?>> getIncludedArtifactFields(FieldMapping fieldMapping,
            Function<FieldMapping, List<FieldDescriptor<?>>> getArtifactFieldsFunction, CollectionArtifact artifact,
            Set<Field<?>> artifactFieldsToInclude) {
        return resolveFieldDescriptors(
                getArtifactFieldsFunction.apply(fieldMapping),
                artifact)
                        .filter(artifactFieldsToInclude::contains)
                        .collect(Collectors.toList());
    }

    private List<Field<?>> getModelFields(FieldMapping fieldMapping,
            Function<FieldMapping, List<FieldDescriptor<?>>> getModelFieldsFunction, Schema logicalArtifactSchema) {
        return resolveFieldDescriptors(getModelFieldsFunction.apply(fieldMapping), logicalArtifactSchema)
                .collect(Collectors.toList());
    }

    /**
     * For each descriptor, finds the artifact within the collection artifact that carries the
     * field and resolves the descriptor there. If either lookup comes back empty, the descriptor
     * yields no field.
     */
    private Stream<Field<?>> resolveFieldDescriptors(List<FieldDescriptor<?>> fieldDescriptors,
            CollectionArtifact artifact) {
        return fieldDescriptors.stream()
                .map(fd -> artifact.getArtifactWithField(fd).flatMap(a -> fd.resolveWithin(a)))
                .flatMap(Optional::stream);
    }

    /**
     * Resolves each descriptor against the model schema and drops those the schema does not
     * contain.
     */
    private Stream<Field<?>> resolveFieldDescriptors(List<FieldDescriptor<?>> fieldDescriptors, Schema schema) {
        return fieldDescriptors.stream()
                .map(fd -> fd.resolveWithin(schema))
                .flatMap(Optional::stream);
    }
}
