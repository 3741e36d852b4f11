/*
 * Rewrites the artifact handles and schema scopes held in a field mapping's value-transformation
 * configuration, for those the MigrationService reports as needing migration. migrate copies the
 * transformation builder and dispatches on the configuration's class; only the two handle-mapping
 * configuration types are handled. Each step returns the original instance, or an empty Optional,
 * when nothing changed. So a new FieldMapping with the same sources and targets is built only when
 * some handle or scope was actually replaced; otherwise the very same input instance is returned.
 * That identity lets callers detect change cheaply by comparison.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration.SearchScope;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration.ValueToArtifactHandleMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Migrates field mapping configuration
 */
@Component
public class FieldMappingConfigurationMigrator {

    /**
     * Migrate the field mapping if required
     */
    FieldMapping migrate(ArtifactRepository repository, MigrationService migrationService, FieldMapping fieldMapping) {

        // A mapping without a transformation has nothing to migrate.
        if (fieldMapping.getValueTransformation() != null) {

            // copy the builder so that we don't accidentally modify the input
            ValueTransformationBuilder<?, ?, ?> builder = Preconditions.checkNotNull(fieldMapping
                    .getValueTransformation()).copy();

            // An empty result means either an unsupported configuration type or no handle or scope
            // that needed migrating.
            Optional<?> migrated = migrateValueTransformationConfiguration(builder, migrationService, repository);
            if (migrated.isPresent()) {
                // there were some migrations, re-configure the builder
                ValueTransformation<?, ?> updatedTransformation = configureBuilder(builder, migrated.get()).create();

                // Only the transformation is replaced; the sources and targets are carried over
                // unchanged.
                return FieldMapping.create(fieldMapping.getSources(), fieldMapping.getTargets(), updatedTransformation);
            } else {
                return fieldMapping;
            }
        } else {
            // no value transformation, no migration applicable
            return fieldMapping;
        }
    }

    private Optional<?> migrateValueTransformationConfiguration(ValueTransformationBuilder<?, ?, ?> builder,
            MigrationService migrationService, ArtifactRepository repository) {

        // The configuration is read from the copied builder. Any class other than the two handled
        // here yields empty.
        Object configuration = builder.getConfiguration();
        if (configuration instanceof ArtifactHandleToValueMappingConfiguration) {
            return migrateArtifactHandleToValueMappingConfiguration(
                    (ArtifactHandleToValueMappingConfiguration) configuration, migrationService, repository);
        } else if (configuration instanceof ValueToArtifactHandleMappingConfiguration) {
            return migrateValueToArtifactHandleMappingConfiguration(
                    (ValueToArtifactHandleMappingConfiguration) configuration, migrationService, repository);
        } else {
            return Optional.empty();
        }
    }

    private Optional<ValueToArtifactHandleMappingConfiguration> migrateValueToArtifactHandleMappingConfiguration(
            ValueToArtifactHandleMappingConfiguration configuration, MigrationService migrationService,
            ArtifactRepository repository) {

        // Each value-to-handle entry is migrated on its own. Entries whose handle needed no
        // migration come back as the same instance, so the list compares equal to the original
        // when nothing changed.
        List<ValueToArtifactHandleMapping> migratedMappings = configuration.getMappings().stream()
                .map(mapping -> migrateValueToArtifactLinkMapping(mapping, migrationService, repository))
                .collect(Collectors.toList());
        Optional<SearchScope> migratedSearchScope = migrateSearchScope(
                configuration.getSearchScope(), migrationService, repository);


        // Empty is returned only if both the mappings and the search scope are unchanged.
        // Otherwise a new configuration is built, keeping the copyUnmappedByLabel flag.
        if (migratedMappings.equals(configuration.getMappings()) 
                && migratedSearchScope.equals(configuration.getSearchScope())) {
            return Optional.empty();
        } else {
            return Optional.of(new ValueToArtifactHandleMappingConfiguration(migratedMappings,
            		configuration.isCopyUnmappedByLabel(),
                    		migratedSearchScope));
        }
    }

    private ValueToArtifactHandleMapping migrateValueToArtifactLinkMapping(ValueToArtifactHandleMapping mapping,
            MigrationService migrationService, ArtifactRepository repository) {
        ArtifactHandle migratedArtifactHandle = migrateArtifactHandle(mapping.getTarget(), migrationService, repository);

        // This is a reference comparison. migrateArtifactHandle returns the very same handle when
        // no migration is required, so the original entry is reused; any other returned instance
        // yields a new entry with the same source value.
        return mapping.getTarget() == migratedArtifactHandle ? mapping : new ValueToArtifactHandleMapping(
                mapping.getSource(), migratedArtifactHandle);
    }

    private Optional<ArtifactHandleToValueMappingConfiguration> migrateArtifactHandleToValueMappingConfiguration(
            ArtifactHandleToValueMappingConfiguration configuration, MigrationService migrationService,
            ArtifactRepository repository) {

        List<ArtifactHandleToValueMapping> migratedMappings = configuration.getMappings().stream()
                .map(mapping -> migrateArtifactHandleToValueMapping(mapping, migrationService, repository))
                .collect(Collectors.toList());
        // Handle-to-value configurations have no search scope, so only the mappings list decides
        // whether anything changed.
        if (!migratedMappings.equals(configuration.getMappings())) {
            return Optional.of(new ArtifactHandleToValueMappingConfiguration(migratedMappings,
                    configuration.isCopyUnmappedByLabel()));
        } else {
            return Optional.empty();
        }
    }

    private ArtifactHandleToValueMapping migrateArtifactHandleToValueMapping(ArtifactHandleToValueMapping mapping,
            MigrationService migrationService, ArtifactRepository repository) {

        // In this direction the handle is the source of the entry, unlike the value-to-handle
        // case, where the target is migrated.
        ArtifactHandle migratedArtifactHandle = migrateArtifactHandle(mapping.getSource(), migrationService, repository);

        return mapping.getSource() == migratedArtifactHandle ? mapping : new ArtifactHandleToValueMapping(
                migratedArtifactHandle, mapping.getTarget());
    }

    @Nullable
    private ArtifactHandle migrateArtifactHandle(@Nullable ArtifactHandle handle, MigrationService migrationService,
            ArtifactRepository repository) {
        // A null handle never reaches the MigrationService.
        if (handle == null) {
            // null in, null out
            return null;
        }

        // A fresh migration object is created for each handle, against the given repository.
        EntityMigration<ArtifactHandle> entityMigration = migrationService.newArtifactHandleMigration(repository,
                handle);
        if (!entityMigration.isMigrationRequired()) {
            // no migration required
            return handle;
        }

        return entityMigration.migrate().getMigratedEntity();
    }

    /**
     * The runtime cast through getConfigurationType lets configure accept the untyped migrated
     * object despite the builder's wildcard type. It would throw ClassCastException if the object
     * were not of that type.
     */
    @SuppressWarnings("unchecked")
    private <T> ValueTransformationBuilder<T, ?, ?> configureBuilder(ValueTransformationBuilder<T, ?, ?> builder,
            Object configuration) {
        return builder.configure(builder.getConfigurationType().cast(configuration));
    }

    /**
     * An absent search scope passes through unchanged, so it still compares equal at the caller.
     */
    private Optional<SearchScope> migrateSearchScope(Optional<SearchScope> scope, MigrationService migrationService, ArtifactRepository repository) {
        if (!scope.isPresent()) {
            return scope;
        }
        
        // Each schema scope is migrated individually; the search scope's repository handle is kept
        // as is.
        List<ArtifactSchemaScope> migratedSchemaScopes = scope.get().getSchemaScopes().stream().map(s->migrateArtifactSchemaScope(s, migrationService, repository)).collect(Collectors.toList());
        if (!migratedSchemaScopes.equals(scope.get().getSchemaScopes())) {
        	return Optional.of(new SearchScope(migratedSchemaScopes, scope.get().getRepositoryHandle()));
        } else {
        	return scope;
        }
    }

    
    private ArtifactSchemaScope migrateArtifactSchemaScope(ArtifactSchemaScope scope, MigrationService migrationService,
            ArtifactRepository repository) {

        EntityMigration<ArtifactSchemaScope> entityMigration = migrationService.newArtifactSchemaScopeMigration(repository,
        		scope);
        
        // Same pattern as for handles: the original scope instance is returned when no migration
        // is required.
        return entityMigration.isMigrationRequired() ? entityMigration.migrate().getMigratedEntity() : scope;
    }
    
}
