/*
 * Stores, reads and clears the migration pause state in its own table, and serves reads from the
 * migrationPauseState cache. store and retrieve delegate to the MigrationStateStorageSupport built
 * in the constructor, while delete runs its own metered statement. Every write evicts the whole
 * cache, so the next retrieve goes back to the database.
 */
package com.selvovo.internal.hub.migration.sql;

import static com.selvovo.hub.sql.NamedSqlOperation.create;
import static com.selvovo.metrics.MetricsName.name;

import com.selvovo.hub.migration.MigrationPauseStateStorageService;
import com.selvovo.hub.migration.MigrationState;
import com.selvovo.hub.migration.MigrationStateSerializer;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

@Component
@CacheConfig(cacheNames = "migrationPauseState")
class SqlMigrationPauseStateStorageService implements MigrationPauseStateStorageService {

	private static final MetricsName METRICS_BASE = name(SqlMigrationPauseStateStorageStatements.class);
	private static final MetricsName METRICS_DELETE = name(METRICS_BASE, "delete");

	private final SqlOperationExecutor sqlExecutor;
	private final SqlMigrationPauseStateStorageStatements statements;
	private final MigrationStateStorageSupport migrationStateStorageSupport;

	@Inject
	SqlMigrationPauseStateStorageService(SqlOperationExecutor sqlExecutor,
			SqlMigrationPauseStateStorageStatements statements, MigrationStateSerializer migrationStateSerializer) {
		this.sqlExecutor = sqlExecutor;
		this.statements = statements;

		// The support object shares this class's executor and statements, so its metrics sit under
		// the same base name as METRICS_DELETE.
		migrationStateStorageSupport = new MigrationStateStorageSupport(sqlExecutor, migrationStateSerializer,
				METRICS_BASE, statements);
	}

	@CacheEvict(allEntries = true)
	@Override
	public void store(MigrationState state) {
		migrationStateStorageSupport.store(state);
	}

	/**
	 * retrieve takes no arguments, so the cache holds a single entry; the cache annotations apply
	 * only to calls made through the Spring proxy.
	 */
	@Cacheable
	@Override
	public Optional<MigrationState> retrieve() {
		return migrationStateStorageSupport.retrieve();
	}

	@CacheEvict(allEntries = true)
	@Override
	public void delete() {
		sqlExecutor.execute(create(METRICS_DELETE, (Connection connection) -> {
			return new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

				@Override
				protected Boolean perform(PreparedStatement stmt) throws SQLException {
					// This is true only when a row was removed, though delete discards the
					// executor's result.
					return stmt.executeUpdate() > 0;
				}

			}.perform();
		}));
	}

}
