/*
 * Hands each old search definition and its migrated entity to the shared project field migrator.
 * The migrator reads the project from the old entity and rewrites it on the migrated one, keeping
 * only its id and label, and it does this only when the project carries "moduleId".
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

/**
 * Migrates search definitions by removing the moduleId property from the Project's options.
 */
public class QaSymphonyMigrateProjectSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {

	@Override
	protected void migrate(SearchDefinition oldSearchDefinition, MutableEntity migratedEntity) {
		QaSymphonyProjectFieldMigrator<SearchDefinition> projectMigrationUtility = new QaSymphonyProjectFieldMigrator<SearchDefinition>();
		projectMigrationUtility.removeModuleIdPropertyFromOptions(oldSearchDefinition, migratedEntity);
	}

}
