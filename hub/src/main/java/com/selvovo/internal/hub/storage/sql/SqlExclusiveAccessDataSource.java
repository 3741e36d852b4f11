/*
 * Passes connection requests to another data source only after asking
 * ExclusiveDatabaseAccessService to ensure that access is granted.
 */
package com.selvovo.internal.hub.storage.sql;

import com.selvovo.hub.sql.datasource.DelegatingDataSource;
import com.selvovo.hub.sql.datasource.ExclusiveAccessDataSource;
import com.selvovo.hub.storage.ExclusiveDatabaseAccessService;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class SqlExclusiveAccessDataSource extends DelegatingDataSource implements ExclusiveAccessDataSource {

	private final ExclusiveDatabaseAccessService accessService;

	public SqlExclusiveAccessDataSource(DataSource dataSource, ExclusiveDatabaseAccessService accessService) {
		super(dataSource);
		this.accessService = accessService;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// The check runs on every request, before the delegate is asked, so no connection is
		// opened while the check is raising an exception.
		accessService.ensureAccessGranted();
		return getDelegate().getConnection();
	}

}
