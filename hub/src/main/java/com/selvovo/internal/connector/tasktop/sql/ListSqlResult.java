/*
 * Collects a query's rows into a list by calling createValue once per row; createValue may return
 * null, and that null is added as-is, while SqlResult.value opens and closes the result set.
 */
package com.selvovo.internal.connector.tasktop.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A callback base with result list extraction.
 * 
 * @param <V>
 *            element type
 */
public abstract class ListSqlResult<V> extends SqlResult<List<V>> {

	@Override
	protected final List<V> processResults(ResultSet resultSet) throws SQLException {
		List<V> results = new ArrayList<>();
		while (resultSet.next()) {
			results.add(createValue(resultSet));
		}
		return results;
	}

	@Nullable
	protected abstract V createValue(ResultSet resultSet) throws SQLException;

}
