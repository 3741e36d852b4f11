/*
 * Empties tables with DELETE FROM statements, one named operation per table, run through the given
 * executor.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SqlStatementSupport;

import java.sql.Connection;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class SqlDatabaseTruncator {

	public void truncate(@NonNull SqlSchema schema, @NonNull SqlOperationExecutor operationExecutor) {
		// Tables are emptied in the schema's list order, each in a separate operation.
		for (SqlTable table : schema.getTables()) {
			operationExecutor.execute(truncateOperation(table));
		}
	}

	public void truncate(@NonNull SqlTable table, @NonNull SqlOperationExecutor operationExecutor) {
		operationExecutor.execute(truncateOperation(table));
	}

	private NamedSqlOperation<Boolean> truncateOperation(SqlTable table) {
		return NamedSqlOperation.create(DatabaseTransferMetrics.METRICS_NAME_DELETE,
				(connection) -> performTruncation(table, connection));
	}

	private boolean performTruncation(SqlTable table, Connection connection) {
		// Uses the escaped identifier so the table name is quoted as the target database expects.
		String sql = String.format("DELETE FROM %s", table.getEscapedIdentifier());
		SqlStatementSupport.createStatement(connection, (statement) -> {
			statement.execute(sql);
			return true;
		});
		// Always returns true, the result value of the named operation.
		return true;
	}

}
