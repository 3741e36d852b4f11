/*
 * Migrates an artifact schema scope by carrying over only the Process field, using the shared step
 * in the Targetprocess base migration operation.
 */
package com.selvovo.connector.taucraft.targetprocess.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;

public class TargetprocessMigrateArtifactSchemaScopeOperation
        extends TargetprocessMigrateEntityOperation<ArtifactSchemaScope> {

    @Override
    protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
        migrateProcessField(oldEntity, migratedEntity);
    }

}
