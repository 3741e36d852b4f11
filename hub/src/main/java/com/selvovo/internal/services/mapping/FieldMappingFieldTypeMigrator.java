/*
 * Rebuilds a one-source, one-target field mapping between a repository collection and its artifact
 * model when the collection's current field is a ContainerLink. This happens only when the
 * mapping's recorded field types no longer match the schemas, or its value transformation no
 * longer applies to them. migrate loads the model schema and the collection schema and works out
 * the mapping's direction. migrateMapping then checks eligibility, re-resolves both fields
 * ignoring type, and recreates the mapping, swapping the transformation for one supplied by the
 * replacement service. Whenever no migration happens, the input instance is returned unchanged.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Migrates field mappings between a collection and a model whose collection field has become a ContainerLink.
 */
@Component
public class FieldMappingFieldTypeMigrator {

    /**
     * This service supplies a replacement value transformation suited to the re-resolved source
     * and target fields.
     */
    private final ContainerLinkValueTransformationReplacementService valueTransformationReplacementService;
    /**
     * Obtained through a Provider, so the model service is looked up only when a mapping is
     * actually migrated.
     */
    private final Provider<ArtifactModelService> artifactModelService;
    private final FieldTypeMigrationHelper migrationHelper;

    @Inject
    FieldMappingFieldTypeMigrator(ContainerLinkValueTransformationReplacementService valueTransformationMigrationService,
            Provider<ArtifactModelService> artifactModelService, FieldTypeMigrationHelper migrationHelper) {
        this.valueTransformationReplacementService = valueTransformationMigrationService;
        this.artifactModelService = artifactModelService;
        this.migrationHelper = migrationHelper;
    }

    public FieldMapping migrate(ArtifactAndModelMappingBuilder builder, RepositoryCollection repositoryCollection,
            FieldMapping fieldMapping) {
        // Collections without a model or without partitions have nothing to compare against, so
        // the mapping is returned as is.
        if (repositoryCollection.getArtifactModelId() == null || repositoryCollection.getCollectionPartitionIds().isEmpty()) {
            return fieldMapping;
        }
        // checkNotNull only satisfies null analysis here; the null case was already handled above.
        Schema modelSchema = artifactModelService.get()
                .retrieve(Preconditions.checkNotNull(repositoryCollection.getArtifactModelId())).getArtifactSchemaModel().getSchema();
        Schema collectionSchema = migrationHelper.getArtifactSchema(repositoryCollection);

        // True means the collection is the source side and the model the target side; false means
        // the reverse.
        boolean isToModel = migrationHelper.isToModel(builder, repositoryCollection);
        return migrateMapping(fieldMapping, collectionSchema, modelSchema, isToModel, repositoryCollection);
    }

    private FieldMapping migrateMapping(FieldMapping mapping, Schema currentCollectionSchema, Schema modelSchema,
            boolean isToModel, RepositoryCollection repositoryCollection) {
        if (!isSupportedAndRequiresMigration(mapping, currentCollectionSchema, isToModel, modelSchema)) {
            return mapping;
        }

        // get(0) is safe because the eligibility check required exactly one source and one target.
        FieldDescriptor<?> sourceFieldDescriptor = mapping.getSources().get(0);
        FieldDescriptor<?> targetFieldDescriptor = mapping.getTargets().get(0);

        // Resolving while ignoring type finds the field even though its type has changed since the
        // mapping was recorded.
        Optional<Field<?>> sourceField = isToModel ? sourceFieldDescriptor
                .resolveFieldIgnoringType(currentCollectionSchema) : sourceFieldDescriptor
                        .resolveFieldIgnoringType(modelSchema);
        Optional<Field<?>> targetField = isToModel ? targetFieldDescriptor.resolveFieldIgnoringType(modelSchema)
                : targetFieldDescriptor.resolveFieldIgnoringType(currentCollectionSchema);

        // The eligibility check guarantees that both fields resolved, so get() holds. Without a
        // transformation, recreating the mapping from the current fields is enough to refresh the
        // recorded types.
        if (mapping.getValueTransformation() == null) {
            return FieldMapping.create(sourceField.get(), targetField.get(), null);
        }
        // If the replacement service finds nothing, the original mapping is kept even though its
        // types are stale.
        return replaceValueTransformation(mapping, sourceField.get(), targetField.get(), repositoryCollection);
    }

    /**
     * Supported when migrating from mapping to model or from model to mapping. The current collection field must be a
     * ContainerLink and the mapped collection field an artifact link, value with label or container link of the same
     * arity. Need to handle fieldtype -> fieldtype migration.
     */
    private boolean isSupportedAndRequiresMigration(FieldMapping mapping, Schema currentCollectionSchema,
            boolean isToModel, Schema modelSchema) {
        // only mappings with exactly one source and one target are supported
        if (mapping.getSources().size() != 1 || mapping.getTargets().size() != 1) {
            // Later steps rely on getOnlyElement, which throws unless each list has exactly one
            // element.
            return false;
        }
        Optional<Field<?>> sourceField = isToModel ? resolveSourceFieldInSchema(mapping, currentCollectionSchema)
                : resolveSourceFieldInSchema(mapping, modelSchema);
        Optional<Field<?>> targetField = isToModel ? resovleTargetFieldInSchema(mapping, modelSchema)
                : resovleTargetFieldInSchema(mapping, currentCollectionSchema);
        // The collection-side field is the source when mapping to the model, and the target
        // otherwise.
        Optional<Field<?>> currentCollectionField = isToModel ? sourceField : targetField;
        FieldDescriptor<?> collectionFieldDescriptor = isToModel ? getFieldDescriptor(mapping.getSources())
                : getFieldDescriptor(mapping.getTargets());

        boolean bothFieldsExist = sourceField.isPresent() && targetField.isPresent();
        boolean currentFieldSupportsMigratingTo = migrationHelper.isContainerLink(currentCollectionField);
        // The recorded descriptor, carrying the old type, must be an ArtifactLink, a
        // ValueWithLabel or a ContainerLink, either directly or as a component type.
        boolean collectionFieldSupportsMigratingFrom = migrationHelper.isArtifactLink(collectionFieldDescriptor)
                || migrationHelper.isValueWithLabel(collectionFieldDescriptor)
                || migrationHelper.isContainerLink(collectionFieldDescriptor);
        // True when an existing transformation no longer applies to the fields as they are now
        // typed.
        boolean shouldReplaceCurrentTransformation = mapping.getValueTransformation() != null && bothFieldsExist
                && requiresTransformationMigration(Preconditions.checkNotNull(mapping.getValueTransformation()),
                        sourceField.get(), targetField.get());
        // True when either side's recorded value type differs from the type of the field currently
        // in the schema.
        boolean fieldTypeHasChanged = bothFieldsExist
                && (!fieldTypesMatch(getFieldDescriptor(mapping.getSources()), sourceField.get()) || !fieldTypesMatch(
                        getFieldDescriptor(mapping.getTargets()), targetField.get()));

        // Example: the mapping recorded a single-valued ArtifactLink collection field, and the
        // schema now holds a single-valued ContainerLink there. The source type is supported, the
        // current type is a ContainerLink, the arities match and the types differ, so the mapping
        // is migrated.
        return collectionFieldSupportsMigratingFrom && currentFieldSupportsMigratingTo
                && haveSameArity(collectionFieldDescriptor, currentCollectionField)
                && (shouldReplaceCurrentTransformation || fieldTypeHasChanged);
    }

    private boolean fieldTypesMatch(FieldDescriptor<?> fieldDescriptor, Field<?> field) {
        // A ValueType is built from the live field and compared with the one stored in the
        // descriptor.
        return ValueType.create(field).equals(fieldDescriptor.getValueType());
    }

    private Optional<Field<?>> resolveSourceFieldInSchema(FieldMapping mapping, Schema schemaToResolveIn) {
        return getFieldDescriptor(mapping.getSources()).resolveFieldIgnoringType(schemaToResolveIn);
    }

    private Optional<Field<?>> resovleTargetFieldInSchema(FieldMapping mapping, Schema schemaToResolveIn) {
        return getFieldDescriptor(mapping.getTargets()).resolveFieldIgnoringType(schemaToResolveIn);
    }

    private FieldDescriptor<?> getFieldDescriptor(List<FieldDescriptor<?>> fieldDescriptors) {
        return Iterables.getOnlyElement(fieldDescriptors);
    }

    private boolean requiresTransformationMigration(
            ValueTransformation<?, ?> valueTransformation, Field<?> sourceField, Field<?> targetField) {
        // Not applicable means the current transformation must be replaced.
        return !valueTransformation.isApplicable(ImmutableList.of(sourceField), ImmutableList.of(targetField));
    }

    /**
     * A multi-valued current field must correspond to recorded LIST cardinality, and a
     * single-valued field to any other cardinality. An absent field counts as a mismatch.
     */
    private Boolean haveSameArity(FieldDescriptor<?> fieldDescriptorToMigrate, Optional<Field<?>> currentField) {
        return currentField.map(
                field -> field.isMultiValue() == ValueType.Cardinality.LIST.equals(fieldDescriptorToMigrate.getValueType()
                        .getCardinality())).orElse(false);
    }

    private FieldMapping replaceValueTransformation(FieldMapping originalMapping, Field<?> sourcefield,
            Field<?> targetField, RepositoryCollection repositoryCollection) {
        // The replacement lookup receives the old transformation, the re-resolved fields and the
        // collection.
        Optional<ValueTransformation<?, ?>>  migratedValueTransformation = valueTransformationReplacementService
                .findReplacement(Preconditions.checkNotNull(originalMapping.getValueTransformation()), sourcefield, targetField,
                        repositoryCollection);
        if (!migratedValueTransformation.isPresent()) {
            return originalMapping;
        }

        return FieldMapping.create(sourcefield, targetField, migratedValueTransformation.get());
    }
}
