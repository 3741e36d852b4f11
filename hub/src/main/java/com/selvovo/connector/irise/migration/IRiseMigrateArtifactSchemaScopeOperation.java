/*
 * Migrates a legacy artifact schema scope by setting the type attribute of the migrated entity to
 * the requirement type. The old scope is never read, so every scope migrated here gets that type.
 */
package com.selvovo.connector.irise.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

public class IRiseMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

    @Override
    protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
        migratedEntity.setAttribute(ArtifactFields.TYPE, IRiseListTypeOptionsOperation.REQUIREMENT);
    }

}
