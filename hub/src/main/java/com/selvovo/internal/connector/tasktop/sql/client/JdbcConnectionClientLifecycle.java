/*
 * Creates and closes the JDBC connections that the pooled client provider manages. Creation
 * delegates to SqlConnectionProvider for the given repository, and disposal closes the connection,
 * turning a SQLException into a transport exception.
 */
package com.selvovo.internal.connector.tasktop.sql.client;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycle;

import java.sql.Connection;
import java.sql.SQLException;

class JdbcConnectionClientLifecycle implements RepositoryClientLifecycle<Connection> {

	@Override
	public Connection create(ArtifactRepository repository, Entity owner) {
		return new SqlConnectionProvider(repository).newConnection();
	}

	@Override
	public void dispose(Connection client) {
		try {
			client.close();
		} catch (SQLException e) {
			// If the driver gives no message, a fixed text is used so the exception still carries
			// one.
			throw new ConnectorTransportException(MoreObjects.firstNonNull(e.getMessage(), "Cannot close SQL connection"), e);
		}
	}
}
