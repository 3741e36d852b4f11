package com.selvovo.internal.hub.sql.support;

import com.google.common.reflect.Reflection;
import com.selvovo.hub.sql.datasource.DelegatingDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * DataSource wrapping another data source whose connections, statements and result sets are proxied to handle CLOBs
 * as strings.
 * 
 * 
 */
public class ClobSupportDataSource extends DelegatingDataSource {

	public ClobSupportDataSource(DataSource delegate) {
		super(delegate);
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Each call wraps a fresh connection from the delegate; the proxy is not cached.
		return createClobSupportConnection(getDelegate().getConnection());
	}

	private Connection createClobSupportConnection(Connection connection) {
		// Only the Connection interface is exposed, so vendor-specific methods of the underlying
		// connection are not reachable through it.
		return Reflection.newProxy(Connection.class, new ClobSupportConnectionInvocationHandler(connection));
	}
}
