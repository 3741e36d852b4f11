/*
 * Migrates a stored artifact schema scope by rewriting its project value without the "moduleId"
 * property. The migrated entity's project changes only when the old project carries that property,
 * and no other attribute is touched.
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

import org.eclipse.jdt.annotation.NonNull;

public class QaSymphonyMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

	@Override
	protected void migrate(@NonNull ArtifactSchemaScope oldSchemaScope, @NonNull MutableEntity migratedEntity) {
		QaSymphonyProjectFieldMigrator<ArtifactSchemaScope> projectMigrationUtility = new QaSymphonyProjectFieldMigrator<ArtifactSchemaScope>();
		projectMigrationUtility.removeModuleIdPropertyFromOptions(oldSchemaScope, migratedEntity);
	}

}
