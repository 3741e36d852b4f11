package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

/**
 * Migration step for artifact schema scopes that makes no change to the migrated entity and reads
 * nothing from the old scope.
 */
public class IntegrityMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {
    @Override
    protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
    }
}
