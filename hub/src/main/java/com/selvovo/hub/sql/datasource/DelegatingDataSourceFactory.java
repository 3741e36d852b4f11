/*
 * Turns a given DataSource into one that wraps or replaces it.
 */
package com.selvovo.hub.sql.datasource;

import javax.sql.DataSource;

public interface DelegatingDataSourceFactory {
	DataSource create(DataSource dataSource);
}
