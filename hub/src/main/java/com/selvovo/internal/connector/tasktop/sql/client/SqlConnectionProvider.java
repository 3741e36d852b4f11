/*
 * Opens one JDBC connection for an artifact repository. JdbcDriverProvider supplies the driver,
 * SqlDriverHandler supplies the connection properties and classifies errors, and the repository's
 * normalized location is used as the JDBC URL. Each connection is traced when trace logging is on
 * and is switched to manual commit before it is returned. SQL failures while connecting become
 * authentication or transport exceptions.
 */
package com.selvovo.internal.connector.tasktop.sql.client;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.internal.connector.tasktop.sql.driver.JdbcDriverProvider;
import com.selvovo.internal.connector.tasktop.sql.driver.SqlDriverHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SqlConnectionProvider {

	private final ArtifactRepository repository;
	private final JdbcDriverProvider driverProvider;
	private final SqlDriverHandler driverHandler;
	private final Logger logger;

	@Inject
	public SqlConnectionProvider(ArtifactRepository repository) {
		this(repository, new JdbcDriverProvider(repository), SqlDriverHandler.create(repository),
				LoggerFactory.getLogger(SqlConnectionProvider.class));
	}

	/**
	 * Every collaborator must be non-null; checkNotNull throws a NullPointerException otherwise.
	 */
	SqlConnectionProvider(ArtifactRepository repository, JdbcDriverProvider driverProvider,
			SqlDriverHandler driverHandler, Logger logger) {
		this.repository = Preconditions.checkNotNull(repository);
		this.driverProvider = Preconditions.checkNotNull(driverProvider);
		this.driverHandler = Preconditions.checkNotNull(driverHandler);
		this.logger = Preconditions.checkNotNull(logger);
	}

	public Connection newConnection() {
		// This call sits outside the try, so any failure getting the driver propagates unchanged.
		Driver driver = driverProvider.get();

		try {
			Properties properties = new Properties();
			driverHandler.configureConnection(properties);

			// Driver.connect returns null instead of throwing when the URL is not one it accepts,
			// and the next check turns that into a ConnectorException.
			Connection connection = driver.connect(repository.getNormalizedLocation().toString(), properties);
			if (connection == null) {
				throw new ConnectorException(MessageFormat.format("Cannot connect to {0}: JDBC URL does not match driver {1}",
						repository.getNormalizedLocation(), driver.getClass().getName()));
			}

			traceConnection(connection);

			// Auto-commit is turned off so commits happen only when requested. If that fails, the
			// connection is closed before the original SQLException is rethrown to the outer
			// catch.
			try {
				connection.setAutoCommit(false);
			} catch (SQLException e) {
				connection.close();
				throw e;
			}

			return connection;
		} catch (SQLException e) {
			// Credential errors, as judged by the driver handler, become
			// AuthenticationFailedException with the SQL state part and the vendor error code in
			// the message.
			if (driverHandler.isInvalidAuthorization(e)) {
				String sqlStateMessagePart = SqlDriverHandler.getSqlStateMessagePart(e);

				throw new AuthenticationFailedException(
						MessageFormat.format("SQL authentication failed: {0} ({1}errorCode={2})", e.getMessage(),
								sqlStateMessagePart, e.getErrorCode()),
						e);
			}

			// Any other SQLException, including one raised while tracing or setting auto-commit,
			// becomes a transport exception with a driver-specific message.
			String message = driverHandler.newConnectionExceptionMessage(e);
			throw new ConnectorTransportException(message, e);
		}
	}

	/**
	 * Metadata is read only when trace logging is enabled, so no metadata calls are made
	 * otherwise. A SQLException here reaches newConnection's catch block.
	 */
	private void traceConnection(Connection connection) throws SQLException {
		if (logger.isTraceEnabled()) {
			DatabaseMetaData metaData = connection.getMetaData();

			// @formatter:off
			logger.trace("Established connection to {} server \"{}\" version {}, client \"{}\" version {}",
					new Object[] {
							repository.getNormalizedLocation(),
							metaData.getDatabaseProductName(),
							metaData.getDatabaseProductVersion(),
							metaData.getDriverName(),
							metaData.getDriverVersion()});
			// @formatter:on
		}
	}
}
