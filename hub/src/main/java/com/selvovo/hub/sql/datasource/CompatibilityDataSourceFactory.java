/*
 * Wraps a supplied DataSource in ClobSupportDataSource when the Postgres matcher from
 * DataSourceMatchers accepts it, and otherwise returns the same instance unchanged; create rejects
 * null before any matching is done.
 */
package com.selvovo.hub.sql.datasource;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.internal.hub.sql.support.ClobSupportDataSource;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class CompatibilityDataSourceFactory {
	public DataSource create(DataSource dataSource) {
		checkNotNull(dataSource, "Must provide dataSource");
		return withClobSupport(dataSource);
	}

	/**
	 * Non-Postgres sources come back as the argument itself, not a copy or wrapper.
	 */
	private DataSource withClobSupport(DataSource dataSource) {
		if (isPostgres(dataSource)) {
			return new ClobSupportDataSource(dataSource);
		}
		return dataSource;
	}

	boolean isPostgres(DataSource dataSource) {
		return DataSourceMatchers.postgres().matches(dataSource);
	}
}
