/*
 * Wraps a DataSource into an ExclusiveAccessDataSource that exposes the original through
 * getDelegate.
 */
package com.selvovo.hub.sql.datasource;

import javax.sql.DataSource;

public interface ExclusiveAccessDataSourceFactory {
	ExclusiveAccessDataSource create(DataSource dataSource);
}
