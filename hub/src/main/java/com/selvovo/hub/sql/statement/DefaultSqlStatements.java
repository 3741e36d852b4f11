package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;

import javax.sql.DataSource;

/**
 * Base implementation of {@link SqlStatements}. A matcher may be provided to so that multiple sql statement
 * implementations may provide "fall through" implementations.
 */
public abstract class DefaultSqlStatements implements SqlStatements {
	private final DataSourceMatcher matcher;

	protected DefaultSqlStatements(DataSourceMatcher matcher) {
		this.matcher = Preconditions.checkNotNull(matcher, "Must provide a matcher");
	}

	/**
	 * Match all {@link DataSource}s.
	 */
	public DefaultSqlStatements() {
		// Matches every data source, so this implementation is the fall-through when no more
		// specific one matches.
		this(dataSource -> true);
	}

	/**
	 * Return true if this object already knows how to handle the provided datasource.
	 */
	@Override
	public boolean matches(DataSource dataSource) {
		Preconditions.checkNotNull(dataSource, "Must provide a dataSource");
		return matcher.matches(dataSource);
	}

	/**
	 * Return the {@link DataSource} matcher for this {@link SqlStatements}.
	 */
	public DataSourceMatcher getMatcher() {
		return matcher;
	}
}
