/*
 * Rewrites stored application errors through the entity migration service by plugging
 * table-specific steps into the generic SQL migrator. readEntry turns a row from the migration
 * SELECT into an entry. The transformer built in migrate decides the entry's new content and
 * deletion flag. The two populate methods bind the parameters of the DELETE and UPDATE statements.
 * An entry is flagged for deletion only when the repository connection is disabled, and it then
 * keeps its unmigrated error.
 */
package com.selvovo.internal.hub.error.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.migration.MigratablePersistenceStore;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;
import com.selvovo.hub.serialization.ApplicationErrorSerializer;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigrator;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorEntry;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.metrics.MetricsName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * {@link SqlApplicationErrorStorageMigrationService} migrates applicationerrors.
 */
@Component
public class SqlApplicationErrorStorageMigrationService extends
		SqlStorageServiceMigrator<SqlApplicationErrorStorageMigrationService.MigratedApplicationError> implements
		MigratablePersistenceStore {

	/**
	 * Entry holding the row ID, the error and the deletion flag passed to the base entry. ID and
	 * error must be non-null.
	 */
	static class MigratedApplicationError extends SqlStorageServiceMigratorEntry {
		private final ApplicationError applicationError;
		private final String id;

		public MigratedApplicationError(boolean markedForDeletion, String id, ApplicationError applicationError) {
			super(markedForDeletion);
			this.id = Preconditions.checkNotNull(id);
			this.applicationError = Preconditions.checkNotNull(applicationError);
		}

		public ApplicationError getApplicationError() {
			return applicationError;
		}

		public String getId() {
			return id;
		}
	}

	private static final MetricsName METRIC_MIGRATION = MetricsName.name(SqlApplicationErrorStorageMigrationService.class);

	private final SqlApplicationErrorStorageMigrationStatements statements;

	private final ApplicationErrorSerializer serializer;

	private final EntityMigrationService migrationService;

	private final DualColumnStringStorage dualColumnStringStorage;

	@Inject
	public SqlApplicationErrorStorageMigrationService(SqlOperationExecutor operationExecutor,
			SqlApplicationErrorStorageMigrationStatements statements, ApplicationErrorSerializer serializer,
			EntityMigrationService migrationService, DualColumnStringStorage dualColumnStringStorage,
			TransactionalDataSource dataSource, SqlPipelineFactory sqlPipelineFactory) {
		super(operationExecutor, dataSource, sqlPipelineFactory);
		this.statements = statements;
		this.serializer = serializer;
		this.migrationService = migrationService;
		this.dualColumnStringStorage = dualColumnStringStorage;
	}

	@Override
	public void migrate(ProgressTracker progressTracker) {
		migrate(METRIC_MIGRATION, progressTracker, statements,
				new SqlStorageServiceMigratorTransformer<MigratedApplicationError>() {
					@Override
					protected Function<MigratedApplicationError, Optional<MigratedApplicationError>> transform() {
						return (error) -> {
							Optional<ApplicationError> applicationError;
							// A plain local boolean assigned in both try and catch would not be
							// effectively final for the mapping lambda below. The AtomicBoolean
							// holder gets round that.
							AtomicBoolean markedForDeletion = new AtomicBoolean();

							try {
								applicationError = migrationService.migrateApplicationError(error.applicationError);
								// if migration was done, the error shall not be deleted.
								markedForDeletion.set(false);
							} catch (RepositoryConnectionDisabledException exception) {
								// Connection disabled: keep the original error unchanged and flag
								// the row for deletion.
								applicationError = Optional.of(error.getApplicationError());
								markedForDeletion.set(true);
							}

							// An empty result from the migration service maps to an empty
							// Optional, so no entry comes back for that row. Otherwise the new
							// entry keeps the original row ID.
							return applicationError.map((migratedActivity) -> new MigratedApplicationError(
									markedForDeletion.get(), error.id, migratedActivity));
						};
					}

				});
	}

	@Override
	protected MigratedApplicationError readEntry(ResultSet resultSet) throws SQLException {
		ApplicationError error = createError(resultSet);
		// The ID comes from the deserialized error, because the migration SELECT returns only the
		// two content columns.
		return new MigratedApplicationError(false, error.getId(), error);
	}

	private ApplicationError createError(ResultSet resultSet) throws SQLException {
		// Indexes 1 and 2 are SMALL_ERROR and LARGE_ERROR in select() order. A null combined value
		// fails here with NullPointerException.
		String serializedError = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 1, 2));
		return serializer.deserialize(serializedError);
	}

	@Override
	protected void populateDeleteStatement(PreparedStatement statement, MigratedApplicationError entry)
			throws SQLException {
		// Fills the single ID placeholder of the migration delete statement.
		statement.setString(1, entry.getId());
	}

	@Override
	protected void populateUpdateStatement(PreparedStatement statement, MigratedApplicationError entry)
			throws SQLException {
		String serializedError = serializer.serialize(entry.getApplicationError());
		// Indexes follow update(): 1 and 2 get the serialized content split across SMALL_ERROR and
		// LARGE_ERROR, and 3 is the WHERE ID.
		dualColumnStringStorage.setValue(statement, 1, 2, serializedError);
		statement.setString(3, entry.getApplicationError().getId());
	}

}
