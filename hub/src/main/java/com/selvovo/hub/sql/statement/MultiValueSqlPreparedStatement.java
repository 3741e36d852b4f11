package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A query that may return zero, one or multiple query results.
 * 
 * <p>
 * See {@link SingleValueSqlPreparedStatement} if no or one result is expected.
 * </p>
 */
public abstract class MultiValueSqlPreparedStatement<T> extends SqlPreparedStatement<List<T>> {

	public MultiValueSqlPreparedStatement(Connection connection, String sql) {
		super(connection, sql);
	}

	@Override
	protected List<T> perform(PreparedStatement statement) throws SQLException {
		bindParameters(statement);
		
		ImmutableList.Builder<T> listBuilder = ImmutableList.builder();
		SqlResultSetSupport.iterate(() -> statement.executeQuery(), resultSet -> {
			// Null values are rejected so the immutable list can be built; any failure aborts the
			// whole query.
			listBuilder.add(Preconditions.checkNotNull(createValue(resultSet)));
		});
	
		return listBuilder.build();
	}

	protected void bindParameters(PreparedStatement statement) throws SQLException {
		// no op
	}

	protected abstract T createValue(ResultSet resultSet) throws SQLException;

}
