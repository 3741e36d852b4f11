/*
 * Migrates artifact repositories by passing each one to the entity migration service and returning
 * its result. The lowest possible order value gives it the highest precedence under Spring's
 * ordering, one step ahead of the partition migrator.
 */
package com.selvovo.internal.services.configuration.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;
import com.selvovo.hub.migration.EntityMigrationService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(Integer.MIN_VALUE)
class ArtifactRepositoryMigrator implements ConfigurationElementMigrator<ArtifactRepository> {

    private final EntityMigrationService migrationService;

    @Inject
    ArtifactRepositoryMigrator(EntityMigrationService migrationService) {
        this.migrationService = checkNotNull(migrationService);
    }

    @Override
    public Optional<ArtifactRepository> migrate(ArtifactRepository element) {
        return migrationService.migrateRepository(element);
    }

    @Override
    public Class<ArtifactRepository> getElementType() {
        return ArtifactRepository.class;
    }
}
