/*
 * Stores and reads the current migration state by delegating to MigrationStateStorageSupport. That
 * support runs the select, update and insert statements from SqlMigrationStateStorageStatements
 * and records metrics named after this class. Unlike the pause state, this state has no cache and
 * no delete.
 */
package com.selvovo.internal.hub.migration.sql;

import static com.selvovo.metrics.MetricsName.name;

import com.google.common.base.Preconditions;
import com.selvovo.hub.migration.MigrationState;
import com.selvovo.hub.migration.MigrationStateSerializer;
import com.selvovo.hub.migration.MigrationStateStorageService;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.metrics.MetricsName;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlMigrationStateStorageService implements MigrationStateStorageService {

	private static final MetricsName METRICS_BASE = name(SqlMigrationStateStorageService.class);

	private final MigrationStateStorageSupport migrationStateStorageSupport;

	@Inject
	SqlMigrationStateStorageService(SqlOperationExecutor sqlExecutor, SqlMigrationStateStorageStatements statements,
			MigrationStateSerializer migrationStateSerializer) {

		migrationStateStorageSupport = new MigrationStateStorageSupport(sqlExecutor, migrationStateSerializer,
				METRICS_BASE, statements);
	}

	@Override
	public void store(MigrationState state) {
		// A null state is rejected here with a NullPointerException carrying this message, before
		// any SQL runs.
		Preconditions.checkNotNull(state, "Must provide state");
		migrationStateStorageSupport.store(state);
	}

	@Override
	public Optional<MigrationState> retrieve() {
		return migrationStateStorageSupport.retrieve();
	}
}
