/*
 * Persists a serialized MigrationState and reads it back, with the SQL text supplied by a
 * MigrationStateSupportStatements implementation. Each public call runs as one named operation on
 * the SqlOperationExecutor, metered under metricsBase plus "store" or "retrieve". Storing tries an
 * update first and inserts only when no row changed. Both paths bind the serialized state as the
 * sole parameter through executeWithSingleParameter.
 */
package com.selvovo.internal.hub.migration.sql;

import static com.selvovo.metrics.MetricsName.name;

import com.google.common.base.Preconditions;
import com.selvovo.hub.migration.MigrationState;
import com.selvovo.hub.migration.MigrationStateSerializer;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

class MigrationStateStorageSupport {

	private final SqlOperationExecutor sqlExecutor;
	private final MigrationStateSerializer migrationStateSerializer;
	private final MetricsName metricsBase;
	private final MigrationStateSupportStatements statements;

	MigrationStateStorageSupport(SqlOperationExecutor sqlExecutor, MigrationStateSerializer migrationStateSerializer,
			MetricsName metricsBase, MigrationStateSupportStatements statements) {
		this.sqlExecutor = sqlExecutor;
		this.migrationStateSerializer = migrationStateSerializer;
		this.metricsBase = metricsBase;
		this.statements = statements;
	}

	public void store(MigrationState state) {
		Preconditions.checkNotNull(state, "Must provide state");

		sqlExecutor.execute(NamedSqlOperation.create(name(metricsBase, "store"), connectionObject -> {
			Connection connection = connectionObject;
			// An update that affects zero rows means no state row exists yet, so an insert follows
			// on the same connection within the one operation.
			if (!update(connection, state)) {
				insert(connection, state);
			}
			return true;
		}));
	}

	public Optional<MigrationState> retrieve() {
		return sqlExecutor.execute(NamedSqlOperation.create(name(metricsBase, "retrieve"), connectionObject -> {
			Connection connection = connectionObject;

			// Runs statements.select() with no parameters and deserializes column one; the
			// returned Optional comes from SingleValueSqlPreparedStatement.
			return new SingleValueSqlPreparedStatement<MigrationState>(connection, statements.select()) {
				@Override
				protected MigrationState createValue(ResultSet resultSet) throws SQLException {
					return migrationStateSerializer.deserialize(resultSet.getString(1));
				}
			}.perform();
		}));
	}

	private boolean update(Connection connection, MigrationState state) {
		return this.executeWithSingleParameter(connection, statements.update(), state);
	}

	private boolean insert(Connection connection, MigrationState state) {
		return this.executeWithSingleParameter(connection, statements.insert(), state);
	}

	private boolean executeWithSingleParameter(Connection connection, String sqlStatement, MigrationState state) {
		return new SqlPreparedStatement<Boolean>(connection, sqlStatement) {

			@Override
			protected Boolean perform(PreparedStatement statement) throws SQLException {
				statement.setString(1, migrationStateSerializer.serialize(state));

				// True when at least one row was affected, which store uses to decide whether an
				// insert is still needed.
				return statement.executeUpdate() > 0;
			}
		}.perform();
	}

	/**
	 * Database-specific SQL for the state table. Update and insert must each take the serialized
	 * state as their only parameter, and select must return it in column one.
	 */
	interface MigrationStateSupportStatements {

		String insert();

		String update();

		String select();
	}
}
