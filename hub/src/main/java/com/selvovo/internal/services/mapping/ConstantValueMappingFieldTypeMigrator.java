/*
 * Migrates a to-collection constant mapping whose target descriptor is an artifact link but whose
 * field in the collection's current schema is a container link. Its value transformation is
 * swapped for a replacement found by ContainerLinkValueTransformationReplacementService. The
 * current schema comes from FieldTypeMigrationHelper. To-model mappings are returned unchanged, as
 * are mappings failing any condition and mappings with no replacement.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConstantValueMappingFieldTypeMigrator {

    private final FieldTypeMigrationHelper migrationHelper;
    private final ContainerLinkValueTransformationReplacementService transformationReplacementService;

    @Inject
    ConstantValueMappingFieldTypeMigrator(FieldTypeMigrationHelper migrationHelper,
            ContainerLinkValueTransformationReplacementService transformationReplacementService) {
        this.migrationHelper = migrationHelper;
        this.transformationReplacementService = transformationReplacementService;
    }

    ConstantValueMapping migrate(ArtifactAndModelMappingBuilder builder, RepositoryCollection repositoryCollection,
            ConstantValueMapping constantValueMapping) {
        // Only the to-collection direction is migrated; to-model constant mappings pass through as
        // they are.
        if (migrationHelper.isToModel(builder, repositoryCollection)) {
            return constantValueMapping;
        }

        Schema currentCollectionSchema = migrationHelper.getArtifactSchema(repositoryCollection);
        if (isSupportedAndRequiresMigration(constantValueMapping, currentCollectionSchema)) {
            // The field is resolved ignoring type, so the descriptor still finds the field after
            // its type has changed in the current schema.
            Optional<Field<?>> targetCollectionField = constantValueMapping.getTarget().resolveFieldIgnoringType(
                    currentCollectionSchema);
            return migrateMapping(constantValueMapping, targetCollectionField.get(), repositoryCollection);
        }
        return constantValueMapping;
    }

    private boolean isSupportedAndRequiresMigration(ConstantValueMapping constantValueMapping,
            Schema currentCollectionSchema) {
        FieldDescriptor<?> targetFieldDescriptor = constantValueMapping.getTarget();

        Optional<Field<?>> targetCollectionField = targetFieldDescriptor
                .resolveFieldIgnoringType(currentCollectionSchema);

        boolean oldCollectionFieldSupportsMigratingFrom = migrationHelper.isArtifactLink(targetFieldDescriptor);

        boolean currentFieldSupportsMigratingTo = migrationHelper.isContainerLink(targetCollectionField);

        boolean hasValueTransformation = constantValueMapping.getValueTransformation() != null;
        boolean isArtifactLinkConstantMappingAlready = isArtifactLinkAlready(constantValueMapping);
        // All four must hold: an artifact-link descriptor, a container-link field now, a non-null
        // transformation, and a last constant value that is an artifact link.
        return oldCollectionFieldSupportsMigratingFrom && currentFieldSupportsMigratingTo && hasValueTransformation
                && isArtifactLinkConstantMappingAlready;
    }

    private ConstantValueMapping migrateMapping(ConstantValueMapping constantValueMapping,
            Field<?> targetCollectionField, RepositoryCollection repositoryCollection) {
        return migrateArtifactLinkMappedConstant(constantValueMapping, targetCollectionField, repositoryCollection);
    }

    /**
     * Only the last value is checked; an empty values list never holds an artifact link.
     */
    private boolean isArtifactLinkAlready(ConstantValueMapping constantValueMapping) {
        return !Iterables.isEmpty(constantValueMapping.getValues())
                && Iterables.getLast(constantValueMapping.getValues()).getArtifactLinkValue().isPresent();
    }

    private ConstantValueMapping migrateArtifactLinkMappedConstant(ConstantValueMapping constantValueMapping,
            Field<?> targetCollectionField, RepositoryCollection repositoryCollection) {
        // The replacement is sought for an ArtifactLink source type, because the checks above
        // guarantee the constant values are artifact links.
        Optional<ValueTransformation<?, ?>> replacementTransformation = transformationReplacementService
                .findReplacement(checkNotNull(constantValueMapping.getValueTransformation()),
                        ValueType.create(ArtifactLink.class), targetCollectionField, repositoryCollection);
        if (replacementTransformation.isPresent()) {
            // The migrated mapping keeps the original values, but rebuilds its target descriptor
            // from the current field so it carries the field's new type.
            return ConstantValueMapping.create(constantValueMapping.getValues(),
                    FieldDescriptor.from(targetCollectionField), replacementTransformation.get());
        }
        return constantValueMapping;
    }

}
