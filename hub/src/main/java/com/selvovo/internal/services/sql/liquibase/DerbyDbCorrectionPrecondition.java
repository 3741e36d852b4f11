/*
 * Decides whether a Liquibase change set should run by reading one column's declared size from
 * JDBC metadata. Liquibase fills the three properties through the setters before calling check.
 * check unwraps the JDBC connection, reduces the matching metadata rows to one size comparison,
 * and reports the outcome only through exceptions.
 */
package com.selvovo.internal.services.sql.liquibase;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;

import java.sql.Connection;
import java.sql.ResultSet;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomPreconditionErrorException;
import liquibase.exception.CustomPreconditionFailedException;
import liquibase.precondition.CustomPrecondition;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Liquibase precondition that makes a change set conditional on a column's length. The precondition fails, so the
 * change set is skipped, when the column already has the configured length.
 */
public class DerbyDbCorrectionPrecondition implements CustomPrecondition {
	private String tableName;
	private String columnName;
	private int columnCorrectLength;

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnCorrectLength() {
		return columnCorrectLength;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * The text value is parsed here, so a non-numeric value throws NumberFormatException when the
	 * property is set.
	 */
	public void setColumnCorrectLength(String columnCorrectLength) {
		this.columnCorrectLength = Integer.parseInt(columnCorrectLength);
	}

	@Override
	public void check(@Nullable Database database) throws CustomPreconditionFailedException,
			CustomPreconditionErrorException {

		// A connection that is not a JdbcConnection fails this cast with ClassCastException.
		Connection connection = ((JdbcConnection) Preconditions.checkNotNull(database).getConnection())
				.getWrappedConnection();
		// When reduce yields no value, the check reports an error rather than a failure.
		Boolean columnHasCorrectSize = SqlResultSetSupport.reduce(() -> {
			return connection.getMetaData().getColumns(CATALOG_NAME, null, getTableName(), getColumnName());
		}, (ResultSet resultSet) -> {
			return getColumnCorrectLength() == resultSet.getInt(COLUMN_SIZE);
		}, (left, right) -> {
			// We should not have more than one row here; keep the first.
			return left;
		}).orElseThrow(() -> new CustomPreconditionErrorException("Can not determine database structure."));

		// A failure skips the change set, while returning normally lets it run.
		if (columnHasCorrectSize) {
			throw new CustomPreconditionFailedException(
					"Database Structure is correct, it is safe to discard this error message.");
		}

	}

	public static final String COLUMN_SIZE = "COLUMN_SIZE";
	/**
	 * This is passed as the catalog filter, and the schema pattern is null, so a table of that
	 * name in any schema matches.
	 */
	public static final String CATALOG_NAME = "APP";
}
