/*
 * Reads the key generated by an insert: the statement's generated-keys result set must contain a
 * row, and the first column of that row is returned as a long.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.base.Preconditions;
import com.selvovo.internal.connector.tasktop.sql.SqlResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class GeneratedKeysResult extends SqlResult<Long> {
	private final PreparedStatement statement;

	GeneratedKeysResult(PreparedStatement statement) {
		this.statement = Preconditions.checkNotNull(statement);
	}
	
	@Override
	protected ResultSet createResultSet() throws SQLException {
		return statement.getGeneratedKeys();
	}

	@Override
	protected Long processResults(ResultSet resultSet) throws SQLException {
		// A missing row fails here with IllegalStateException, and a SQL NULL key would read back
		// as 0.
		Preconditions.checkState(resultSet.next(), "Expected to receive generated keys");
		return resultSet.getLong(1);
	}
}
