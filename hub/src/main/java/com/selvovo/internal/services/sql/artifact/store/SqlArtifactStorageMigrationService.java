/*
 * Migrates the SQL-stored artifacts of one integration per call by running
 * SqlArtifactStorageMigrator with the injected ArtifactStorageMigrationTransformer.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.migration.IntegrationMigratablePersistenceStore;
import com.selvovo.metrics.MetricsName;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactStorageMigrationService implements IntegrationMigratablePersistenceStore {

    private static final MetricsName METRIC_MIGRATION = MetricsName.name(SqlArtifactStorageMigrationService.class);

    /**
     * The transformer holds only its injected service, so the same instance is reused for every
     * integration migrated.
     */
    private final ArtifactStorageMigrationTransformer transformer;

    private final SqlArtifactStorageMigrator artifactMigrator;

    @Inject
    SqlArtifactStorageMigrationService(ArtifactStorageMigrationTransformer transformer,
            SqlArtifactStorageMigrator artifactMigrator) {
        this.transformer = transformer;
        this.artifactMigrator = artifactMigrator;
    }

    @Override
    public void migrate(Integration integration, ProgressTracker progressTracker) {
        // A one-element id list limits each call to the given integration, and every call reports
        // under the same metric name.
        SqlArtifactStorageMigratorStatements statements = new SqlArtifactStorageMigratorStatements(
                ImmutableList.of(integration.getId()));
        artifactMigrator.migrate(METRIC_MIGRATION, progressTracker, statements, transformer);
    }

}
