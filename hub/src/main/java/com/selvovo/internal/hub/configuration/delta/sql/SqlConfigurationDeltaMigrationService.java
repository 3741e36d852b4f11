/*
 * Finds configuration deltas stored in an older version and rewrites them in the current version.
 * The count query decides whether migration is needed. migrate hands the select and update
 * statements to the migrator base class together with a transformer; readEntry turns each selected
 * row into an entry and populateUpdateStatement binds the transformed entry for writing back. Both
 * depend on the column and parameter positions defined in the migration statements.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaMigrationService;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaUpgrader;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigrator;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.stream.SqlPipelineFactory;
import com.selvovo.hub.transaction.TransactionalDataSource;
import com.selvovo.metrics.MetricsName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlConfigurationDeltaMigrationService
		extends SqlStorageServiceMigrator<ConfigurationDeltaMigrationEntry>
		implements ConfigurationDeltaMigrationService {
	private static final MetricsName BASE_METRICS_NAME = MetricsName
			.name(SqlConfigurationDeltaMigrationService.class);
	private static final MetricsName METRICS_NAME_DELTAS_NEED_MIGRATION = MetricsName
			.name(BASE_METRICS_NAME, "needMigration");

	private final SqlConfigurationDeltaMigrationStatements statements;
	private final ConfigurationDeltaUpgrader upgrader;
	private final SqlOperationExecutor sqlExecutor;
	private final DualColumnStringStorage dualColumnStringStorage;

	@Inject
	SqlConfigurationDeltaMigrationService(
			SqlConfigurationDeltaMigrationStatements statements,
			ConfigurationDeltaUpgrader upgrader,
			SqlOperationExecutor sqlExecutor,
			DualColumnStringStorage dualColumnStringStorage,
			TransactionalDataSource dataSource,
			SqlPipelineFactory sqlPipelineFactory) {
		super(sqlExecutor, dataSource, sqlPipelineFactory);
		this.statements = statements;
		this.upgrader = upgrader;
		this.sqlExecutor = sqlExecutor;
		this.dualColumnStringStorage = dualColumnStringStorage;
	}

	@Override
	public boolean configurationDeltaTableNeedsMigration() {
		// The query counts rows not in the current version. Any positive count means migration is
		// needed, and an empty result is treated as nothing to migrate.
		return sqlExecutor.execute(
				NamedSqlOperation.create(METRICS_NAME_DELTAS_NEED_MIGRATION,
						connection -> new SingleValueSqlPreparedStatement<Boolean>(connection, statements.count()) {
							@Override
							protected Boolean createValue(ResultSet resultSet) throws SQLException {
								return resultSet.getInt(1) > 0;
							}
						}.perform().orElse(false)));
	}

	@Override
	public void migrate(ProgressTracker progressTracker) {
		super.migrate(BASE_METRICS_NAME, progressTracker, statements,
				new SqlStorageServiceMigratorTransformer<ConfigurationDeltaMigrationEntry>() {
					@Override
					protected Function<ConfigurationDeltaMigrationEntry,
							Optional<ConfigurationDeltaMigrationEntry>> transform() {
						// Every entry is kept. The delta text is upgraded from its stored version,
						// and the entry is marked as the current version while keeping its ID, so
						// the update targets the same row.
						return entry -> Optional.of(new ConfigurationDeltaMigrationEntry(
								entry.getId(),
								ConfigurationVersion.VERSION_CURRENT,
								upgrader.upgradeConfigurationDelta(
										entry.getConfigurationVersion(), entry.getConfigurationDelta())));
					}
				});
	}

	@Override
	protected ConfigurationDeltaMigrationEntry readEntry(ResultSet resultSet) throws SQLException {
		// Positions follow the select statement: ID, version name, then the delta split across the
		// small and large columns and read back as one string.
		String id = resultSet.getString(1);
		ConfigurationVersion configVersion = ConfigurationVersion.fromVersionName(resultSet.getString(2));
		// A row whose delta reads as null fails here with a NullPointerException instead of
		// producing an entry.
		String configDelta = Preconditions.checkNotNull(dualColumnStringStorage.getValue(resultSet, 3, 4));

		return new ConfigurationDeltaMigrationEntry(id, configVersion, configDelta);
	}

	@Override
	protected void populateUpdateStatement(PreparedStatement statement, ConfigurationDeltaMigrationEntry entry)
			throws SQLException {
		// The delta is split across parameters 1 and 2 and the ID goes to parameter 3, matching
		// the update statement's placeholders.
		dualColumnStringStorage.setValue(statement, 1, 2, entry.getConfigurationDelta());
		statement.setString(3, entry.getId());
	}
}
