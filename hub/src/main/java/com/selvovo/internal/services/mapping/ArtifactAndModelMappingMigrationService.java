/*
 * Migrates an artifact-and-model mapping for a repository collection. It copies the mapping into a
 * builder and uses the migration service of the connector that matches the collection's repository
 * kind. The constant-value and field-mapping migration services each receive that same builder and
 * may return replacements for their part. The result is empty when neither part changed and the
 * mapping already had a repository handle.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingBuilder;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAndModelMappingMigrationService {

    private final Provider<ArtifactRepositoryRegistry> repositoryRegistry;
    private final ConnectorDiscoveryService connectorDiscoveryService;
    private final FieldMappingMigrationService fieldMappingModelMigrationService;
    private final ConstantValueMappingMigrationService constantValueMappingModelMigrationService;

    @Inject
    ArtifactAndModelMappingMigrationService(ConnectorDiscoveryService connectorDiscoveryService,
            Provider<ArtifactRepositoryRegistry> repositoryRegistry,
            FieldMappingMigrationService fieldMappingModelMigrationService,
            ConstantValueMappingMigrationService constantValueMappingModelMigrationService) {
        this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
        this.repositoryRegistry = checkNotNull(repositoryRegistry);
        this.fieldMappingModelMigrationService = checkNotNull(fieldMappingModelMigrationService);
        this.constantValueMappingModelMigrationService = checkNotNull(constantValueMappingModelMigrationService);
    }

    public Optional<ArtifactAndModelMapping> migrate(RepositoryCollection repositoryCollection,
            ArtifactAndModelMapping mapping) {
        ArtifactConnector connector = connectorDiscoveryService.getConnector(
                repositoryCollection.getRepositoryHandle().getConnectorKind());
        MigrationService migrationService = connector.getMigrationService();

        ArtifactAndModelMappingBuilder builder = mapping.copy();

        ArtifactRepository repository = repositoryRegistry.get().retrieve(repositoryCollection.getRepositoryHandle());
        // A mapping without a repository handle takes the handle of the collection's repository,
        // so the builder already carries it when the migration services receive it.
        if (builder.getRepositoryHandle() == null) {
            builder.repositoryHandle(repository.toHandle());
        }

        Optional<List<ConstantValueMapping>> migratedConstantMappings = constantValueMappingModelMigrationService
                .migrate(repository, migrationService, builder.getArtifactConstantMappings(), builder,
                        repositoryCollection);
        Optional<List<FieldMapping>> migratedFieldMappings = fieldMappingModelMigrationService.migrate(repository,
                repositoryCollection, migrationService, builder);

        // Reading the handle from mapping rather than the builder shows the handle as it was on
        // entry. A mapping whose handle was just filled in is therefore always returned, even when
        // no part migrated.
        if (!migratedConstantMappings.isPresent() && !migratedFieldMappings.isPresent()
                && mapping.getRepositoryHandle() != null) {
            return Optional.empty();
        }

        // A part whose migration came back empty keeps the value the builder already held.
        migratedConstantMappings.ifPresent(mappings -> builder.artifactConstantMappings(mappings));
        migratedFieldMappings.ifPresent(mappings -> builder.artifactFieldMappings(mappings));

        return Optional.of(builder.create());
    }
}
