package com.selvovo.hub.sql.datasource;

import javax.sql.DataSource;

/**
 * A DataSource that exposes the source it wraps through getDelegate.
 */
public interface ExclusiveAccessDataSource extends DataSource {

	/**
	 * @return the underlying delegated dataSource
	 */
	DataSource getDelegate();
}
