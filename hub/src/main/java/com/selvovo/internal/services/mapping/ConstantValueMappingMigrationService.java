/*
 * Migrates a list of constant mappings one by one and reports whether anything changed. Each
 * mapping first has its artifact-link values migrated through the given MigrationService, and then
 * goes through the field-type migrator. The results are collected in the input order. An equality
 * check on the whole list decides between empty and the new list.
 */
package com.selvovo.internal.services.mapping;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationResult;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.ConstantValue;
import com.selvovo.hub.mapping.ConstantValueMapping;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Migrates constant mappings in two stages: first it updates artifact-link values, then it
 * migrates the field type.
 */
@Component
class ConstantValueMappingMigrationService {

    /**
     * This is the second stage, and every mapping passes through it, including mappings the value
     * stage left unchanged.
     */
    private final ConstantValueMappingFieldTypeMigrator fieldTypeMigrator;

    @Inject
    ConstantValueMappingMigrationService(ConstantValueMappingFieldTypeMigrator fieldTypeMigrator) {
        this.fieldTypeMigrator = fieldTypeMigrator;
    }

    /**
     * Returns empty when nothing changed, so callers can skip rewriting. Otherwise it returns the
     * full list in the original order.
     */
    Optional<List<ConstantValueMapping>> migrate(ArtifactRepository repository, MigrationService migrationService,
            List<ConstantValueMapping> originalConstantMappings, ArtifactAndModelMappingBuilder builder,
            RepositoryCollection repositoryCollection) {
        // Value migration runs first so that the field-type migrator's check of the last value's
        // artifact link sees the updated link. orElse keeps the original mapping when the first
        // stage reports no change.
        List<ConstantValueMapping> migrated = originalConstantMappings.stream()
                .map((constantValueMappingModel) -> migrateConstantMappingModel(constantValueMappingModel,
                        migrationService, repository).orElse(constantValueMappingModel))
                .map((constantValueMappingModel) -> fieldTypeMigrator.migrate(builder, repositoryCollection,
                        constantValueMappingModel))
                .collect(Collectors.toList());
        // List equals compares element by element. For example, with two mappings where only the
        // second holds a link that needs migration, the lists differ at index 1, so the full list
        // is returned with the first mapping unchanged.
        if (migrated.equals(originalConstantMappings)) {
            return Optional.empty();
        }
        return Optional.of(migrated);
    }

    /**
     * A new mapping is built only when at least one value changed. Otherwise the result is empty
     * and the caller keeps the original.
     */
    private Optional<ConstantValueMapping> migrateConstantMappingModel(
            ConstantValueMapping constantValueMappingModel, MigrationService migrationService,
            ArtifactRepository repository) {
        List<ConstantValue> newConstantValues = migrateConstantValues(constantValueMappingModel, migrationService,
                repository);
        // Untouched values come back as the same instances, so this comparison only fails when
        // some value was rebuilt.
        if (!newConstantValues.equals(constantValueMappingModel.getValues())) {
            return Optional.of(valueMappingWithNewConstants(constantValueMappingModel, newConstantValues));
        }
        return Optional.empty();
    }

    private ConstantValueMapping valueMappingWithNewConstants(ConstantValueMapping constantValueMappingModel,
            List<ConstantValue> newConstantValues) {
        // Only the values are replaced. The target descriptor and the transformation are carried
        // over unchanged.
        return ConstantValueMapping.create(newConstantValues, constantValueMappingModel.getTarget(),
                constantValueMappingModel.getValueTransformation());
    }

    private List<ConstantValue> migrateConstantValues(ConstantValueMapping constantValueMappingModel,
            MigrationService migrationService, ArtifactRepository repository) {
        // Produces one value per input, in the same order. Order matters because the applier takes
        // the first value without a partition id as the default, and the migrator checks only the
        // last value.
        return constantValueMappingModel.getValues().stream()
                .map((value) -> migrateConstantValue(value, migrationService, repository))
                .collect(Collectors.toList());
    }

    /**
     * Values without an artifact link, or with a link whose target needs no migration, are kept
     * as-is. A migrated link keeps its partition id.
     */
    private ConstantValue migrateConstantValue(ConstantValue constantValue, MigrationService migrationService,
            ArtifactRepository repository) {
        if (!constantValue.getArtifactLinkValue().isPresent()) {
            return constantValue;
        }
        ArtifactLink link = constantValue.getArtifactLinkValue().get();
        // The migration is built for the link's target handle in the given repository.
        EntityMigration<ArtifactHandle> entityMigration = migrationService.newArtifactHandleMigration(repository,
                link.getTarget());
        if (!entityMigration.isMigrationRequired()) {
            return constantValue;
        }
        MigrationResult<ArtifactHandle> result = entityMigration.migrate();
        // The rebuilt link points at the migrated handle from the migration result.
        return ConstantValue.createWithArtifactLink(constantValue.getCollectionPartitionId(),
                ArtifactLink.create(result.getMigratedEntity()));
    }
}
