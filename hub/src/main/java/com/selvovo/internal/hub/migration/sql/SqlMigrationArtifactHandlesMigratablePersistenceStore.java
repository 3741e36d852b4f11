/*
 * Clears the migration artifact handle mappings as this store's migration step and reports it as a
 * single unit of work. The Progress is opened for one unit, the delete runs, and then the unit is
 * marked done. Try-with-resources closes the Progress even if deleteAll throws, and in that case
 * the unit is not counted.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.MigratablePersistenceStore;
import com.selvovo.hub.migration.MigrationArtifactHandlesStorageService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlMigrationArtifactHandlesMigratablePersistenceStore implements MigratablePersistenceStore {

	private final MigrationArtifactHandlesStorageService migrationArtifactHandlesStorageService;

	@Inject
	SqlMigrationArtifactHandlesMigratablePersistenceStore(
			MigrationArtifactHandlesStorageService migrationArtifactHandlesStorageService) {
		this.migrationArtifactHandlesStorageService = migrationArtifactHandlesStorageService;
	}

	public void migrate(ProgressTracker progressTracker) {
		try (Progress progress = progressTracker.start(1)) {
			migrationArtifactHandlesStorageService.deleteAll();

			progress.incrementWorkCompleted(1);
		}
	}

}
