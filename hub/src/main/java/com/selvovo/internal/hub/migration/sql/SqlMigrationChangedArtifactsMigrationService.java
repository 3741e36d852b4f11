/*
 * Runs the changed-artifacts store's migration step by deleting all its entries, counted as a
 * single unit of work. Try-with-resources closes the Progress opened for one unit even if
 * deleteAll throws, and in that case the unit is never marked completed. The service is injected
 * through the MigrationChangedArtifactsStorageService interface, so the implementation that runs
 * depends on the bean registered for it.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.MigratablePersistenceStore;
import com.selvovo.hub.migration.MigrationChangedArtifactsStorageService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlMigrationChangedArtifactsMigrationService implements MigratablePersistenceStore {

	private final MigrationChangedArtifactsStorageService sqlMigrationChangedArtifactsStorageService;

	@Inject
	SqlMigrationChangedArtifactsMigrationService(
			MigrationChangedArtifactsStorageService sqlMigrationChangedArtifactsStorageService) {
		this.sqlMigrationChangedArtifactsStorageService = sqlMigrationChangedArtifactsStorageService;
	}

	@Override
	public void migrate(ProgressTracker progressTracker) {
		try (Progress progress = progressTracker.start(1)) {
			sqlMigrationChangedArtifactsStorageService.deleteAll();

			progress.incrementWorkCompleted(1);
		}
	}
}
