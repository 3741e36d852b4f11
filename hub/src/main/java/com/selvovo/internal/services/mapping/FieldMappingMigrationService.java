/*
 * Runs both field-mapping migrators over each of a builder's artifact field mappings and reports a
 * new list only when at least one mapping changed. Configuration migration runs first, then
 * field-type migration. An empty result tells the caller that the builder's mappings can stay as
 * they are.
 */
package com.selvovo.internal.services.mapping;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.FieldMapping;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class FieldMappingMigrationService {
    private final FieldMappingConfigurationMigrator configurationMigrator;
    private final FieldMappingFieldTypeMigrator fieldTypeMigration;

    @Inject
    FieldMappingMigrationService(FieldMappingConfigurationMigrator configurationMigrator,
            FieldMappingFieldTypeMigrator fieldTypeMigration) {
        this.configurationMigrator = configurationMigrator;
        this.fieldTypeMigration = fieldTypeMigration;
    }

    Optional<List<FieldMapping>> migrate(ArtifactRepository repository, RepositoryCollection repositoryCollection,
            MigrationService migrationService, ArtifactAndModelMappingBuilder builder) {
        // The order matters: the field-type migrator sees the mapping already produced by the
        // configuration migrator.
        List<FieldMapping> migrated = builder.getArtifactFieldMappings().stream()
                .map(fieldMapping -> configurationMigrator.migrate(repository, migrationService, fieldMapping))
                .map(fieldMapping -> fieldTypeMigration.migrate(builder, repositoryCollection, fieldMapping))
                .collect(Collectors.toList());
        // Both migrators return the input instance when nothing changes, so an equal list means no
        // mapping was migrated.
        if (migrated.equals(builder.getArtifactFieldMappings())) {
            return Optional.empty();
        }
        return Optional.of(migrated);
    }
}
