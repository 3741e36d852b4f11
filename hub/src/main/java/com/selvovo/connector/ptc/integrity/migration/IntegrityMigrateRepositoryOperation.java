package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

/**
 * Migration step for repositories that leaves the migrated entity unchanged and reads no attribute
 * of the old repository.
 */
public class IntegrityMigrateRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {
    @Override
    protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
    }
}
