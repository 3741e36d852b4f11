/*
 * Migrates a stored artifact handle in two steps. First, the shared project field migrator strips
 * the "moduleId" property from the project value. Then a missing parent test run id is filled with
 * the schema's not-applicable marker. Only the migrated entity is written to.
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import org.eclipse.jdt.annotation.NonNull;

public class QaSymphonyMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

	@Override
	protected void migrate(@NonNull ArtifactHandle oldHandle, @NonNull MutableEntity migratedEntity) {
		QaSymphonyProjectFieldMigrator<ArtifactHandle> projectMigrationUtility = new QaSymphonyProjectFieldMigrator<ArtifactHandle>();
		projectMigrationUtility.removeModuleIdPropertyFromOptions(oldHandle, migratedEntity);
		
		// Only an empty attribute is filled, so an existing parent test run id is kept.
		if (migratedEntity.isAttributeEmpty(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID)) {
			migratedEntity.setAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID, QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE);
		}
	}

}
