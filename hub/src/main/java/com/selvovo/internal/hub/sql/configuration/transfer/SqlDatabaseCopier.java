/*
 * Copies each source table's rows into its mapped target table, taking the tables in the order set
 * by the dependency comparator. A table whose row count already matches the target is not copied
 * again, but its rows are still added to the progress. Any other table is emptied and then
 * refilled: rows are read on a source connection held open around a target operation and inserted
 * through one prepared statement with batched execution. Each value is bound according to its
 * column's JDBC type.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.statement.SqlStatementSupport;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlDatabaseCopier {
	/**
	 * Batch size handed to BatchedSqlExecutor for each table's inserts.
	 */
	static final int BATCH_SIZE = 10;

	private final SqlTableDependencyComparator sqlTableDependencyComparator;
	private final SqlDatabaseTruncator sqlDatabaseTruncator;

	@Inject
	SqlDatabaseCopier(SqlTableDependencyComparator sqlTableDependencyComparator, SqlDatabaseTruncator sqlTableTruncator) {
		this.sqlTableDependencyComparator = sqlTableDependencyComparator;
		this.sqlDatabaseTruncator = sqlTableTruncator;
	}

	public void copyDataFromSourceToTarget(DatabaseTransferTableMapping tableMapping, DatabaseTransferContext transfer) {
		Preconditions.checkNotNull(tableMapping, "Must provide a tableMapping");
		Preconditions.checkNotNull(transfer, "Must provide a transfer");

		List<SqlTable> tables = tableMapping.getSourceSchema().getTables().stream()
				.sorted(sqlTableDependencyComparator).collect(Collectors.toList());

		for (SqlTable sourceTable : tables) {
			SqlTable targetTable = tableMapping.getTargetTable(sourceTable);
			// Only row counts are compared, not contents: a table with 50 rows on both sides is
			// skipped and adds 50 to the progress.
			if (!tablesAreSameSize(sourceTable, targetTable)) {
				truncateTable(targetTable, transfer);
				copyTable(sourceTable, targetTable, transfer);
			} else {
				transfer.getProgress().recordsCopied(targetTable.getRowCount());
			}
		}
	}

	private boolean tablesAreSameSize(SqlTable sourceTable, SqlTable targetTable) {
		return sourceTable.getRowCount() == targetTable.getRowCount();
	}

	private void truncateTable(SqlTable targetTable, DatabaseTransferContext transfer) {
		// A target with no rows is not sent a DELETE.
		if (targetTable.getRowCount() != 0) {
			sqlDatabaseTruncator.truncate(targetTable, transfer.getTargetOperationExecutor());
		}
	}

	private void copyTable(SqlTable sourceTable, SqlTable targetTable, DatabaseTransferContext transfer) {
		// The target operation runs inside the source operation, so both connections are open when
		// the inner copyTable reads and writes.
		transfer.getSourceOperationExecutor().execute(
				NamedSqlOperation.create(DatabaseTransferMetrics.METRICS_NAME_SELECT, (sourceConnnection) -> {
					transfer.getTargetOperationExecutor().execute(
							NamedSqlOperation.create(DatabaseTransferMetrics.METRICS_NAME_INSERT, (targetConnection -> {
								copyTable(sourceTable, targetTable, sourceConnnection, targetConnection, transfer);
								return true;
							})));
					return true;
				}));
	}

	private void copyTable(SqlTable sourceTable, SqlTable targetTable, Connection sourceConnnection,
			Connection targetConnection, DatabaseTransferContext transfer) {

		SqlStatementTableSupport targetTableSupport = new SqlStatementTableSupport(targetTable);

		// Values are bound by position, so the c-th column selected from the source is written to
		// the c-th target column.
		String insertSQL = String.format("INSERT INTO %s (%s) VALUES (%s)", targetTable.getEscapedIdentifier(),
				targetTableSupport.getColumnSelectClause(), targetTableSupport.getColumnValueClause());

		SqlStatementSupport.prepareStatement(targetConnection, insertSQL, (insertStatement) -> {
			BatchedSqlExecutor batchedExecutor = new BatchedSqlExecutor(BATCH_SIZE, transfer.getProgress(),
					insertStatement);
			SqlStatementTableSupport sourceTableSupport = new SqlStatementTableSupport(sourceTable);
			String selectSql = String.format("SELECT %s FROM %s", sourceTableSupport.getColumnSelectClause(),
					sourceTable.getEscapedIdentifier());
			SqlStatementSupport.executeQueryAndIterateResults(sourceConnnection, selectSql, (sourceDataResults) -> {
				copyFromResultSetToPreparedStatement(sourceDataResults, insertStatement, targetTable,
						targetTableSupport.getColumns());
				batchedExecutor.addBatch();
			});
			// Called once after the last row, so rows added since the last full batch are handed
			// on as well.
			batchedExecutor.flush();
			return true;
		});
	}

	private void copyFromResultSetToPreparedStatement(ResultSet resultSet, PreparedStatement insertStatement,
			SqlTable targetTable, List<SqlColumn> columns) {
		// JDBC parameters count from 1 while the list counts from 0.
		for (int c = 1; c <= columns.size(); c++) {
			SqlColumn column = columns.get(c - 1);

			try {
				switch (column.getJdbcType()) {
				case Types.VARCHAR:
				case Types.NVARCHAR:
				case Types.LONGVARCHAR:
					insertStatement.setString(c, resultSet.getString(c));
					break;
				case Types.INTEGER:
				case Types.BIGINT:
					// getLong returns 0 for SQL NULL, so wasNull is what tells NULL apart from a
					// real 0.
					long longValue = resultSet.getLong(c);
					if (resultSet.wasNull()) {
						insertStatement.setNull(c, column.getJdbcType());
					} else {
						insertStatement.setLong(c, longValue);
					}
					break;
				case Types.DATE:
					insertStatement.setDate(c, resultSet.getDate(c));
					break;
				case Types.TIMESTAMP:
					insertStatement.setTimestamp(c, resultSet.getTimestamp(c));
					break;
				case Types.CLOB:
				case Types.NCLOB:
					Clob clob = resultSet.getClob(c);
					// A NULL CLOB is bound as NULL; otherwise the text is read in full and bound
					// as a reader of its exact length.
					if (clob == null) {
						insertStatement.setNull(c, Types.CLOB);
					} else {
						String value = SqlClobs.readAndFree(clob);
						insertStatement.setClob(c, new StringReader(value), value.length());
					}
					break;
				default:
					// Any other type, such as BOOLEAN, stops the copy and names the type's code
					// and name.
					throw new IllegalStateException(
							MessageFormat.format("Unsupported JDBC type {0,number,#} ({1})", column.getJdbcType(),
									column.getJdbcTypeName()));
				}
			} catch (SQLException e) {
				// The SQLException is wrapped with the target table and column names so the
				// failing value can be found.
				String message = MessageFormat.format("Failed to copy value into {0}.{1}: {2}", targetTable.getName(),
						column.getName(), e.getMessage());
				throw new RuntimeException(message, e);
			}
		}
	}

}
