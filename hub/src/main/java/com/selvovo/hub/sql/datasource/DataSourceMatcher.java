/*
 * Single-method test of whether a DataSource fits some criterion, usable as a lambda.
 */
package com.selvovo.hub.sql.datasource;

import javax.sql.DataSource;

@FunctionalInterface
public interface DataSourceMatcher {
	boolean matches(DataSource dataSource);
}
