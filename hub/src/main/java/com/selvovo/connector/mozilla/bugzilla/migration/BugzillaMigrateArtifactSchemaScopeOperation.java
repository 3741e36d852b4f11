/*
 * Migrates an artifact schema scope by setting the type attribute of the migrated entity to the
 * bug type constant. The old entity is passed in but never read, so every scope migrates to the
 * same type whatever it held before.
 */
package com.selvovo.connector.mozilla.bugzilla.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.mozilla.bugzilla.options.BugzillaListTypesOperation;

public class BugzillaMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

    @Override
    protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {

        migratedEntity.setAttribute(ArtifactFields.TYPE, BugzillaListTypesOperation.BUG);

    }

}
