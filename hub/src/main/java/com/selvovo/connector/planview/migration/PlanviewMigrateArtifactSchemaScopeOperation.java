/*
 * Migration step for artifact schema scopes that makes no changes, leaving the migrated entity
 * exactly as the framework built it.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

public class PlanviewMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

    @Override
    protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
        // do nothing
    }

}
