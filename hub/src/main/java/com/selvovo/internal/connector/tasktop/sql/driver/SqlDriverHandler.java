/*
 * Base for per-vendor JDBC handling. create picks a subclass from the repository's driver kind.
 * driverCreated deregisters each new driver from DriverManager and then runs the vendor hook.
 * configureConnection writes credentials and then vendor properties. The error helpers classify
 * authentication failures and build connection error text; subclasses supply the two abstract
 * hooks and may override the classification and message methods.
 */
package com.selvovo.internal.connector.tasktop.sql.driver;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Support for jdbc driver-specific logic.
 *
 */
public abstract class SqlDriverHandler {
	private static final String SQL_STATE_INVALID_AUTHORIZATION = "28000";

	/**
	 * Compares the configured kind against each constant in turn; if none matches, it throws
	 * IllegalStateException naming the kind's label.
	 */
	public static SqlDriverHandler create(ArtifactRepository repository) {
		Preconditions.checkNotNull(repository);
		ValueWithLabel connector = repository.getAttributeChecked(SqlFieldTemplates.JDBC_DRIVER);
		if (SqlConnectorConstants.MYSQL_DRIVER.equals(connector)) {
			return new MySqlDriverHandler(repository);
		}
		if (SqlConnectorConstants.ORACLE_DRIVER.equals(connector)) {
			return new OracleSqlDriverHandler(repository);
		}
		if (SqlConnectorConstants.DERBY_DRIVER.equals(connector)) {
			return new DerbyDriverHandler(repository);
		}
		if (SqlConnectorConstants.MS_SQL_SERVER_DRIVER.equals(connector)) {
			return new SqlServerSqlDriverHandler(repository);
		}
		if (SqlConnectorConstants.POSTGRES_SERVER_DRIVER.equals(connector)) {
			return new PostgresDriverHandler(repository);
		}
		throw new IllegalStateException(MessageFormat.format("Unsupported JDBC driver: {0}", connector.getLabel()));
	}

	protected final ArtifactRepository repository;

	protected SqlDriverHandler(ArtifactRepository repository) {
		this.repository = Preconditions.checkNotNull(repository);
	}

	/**
	 * The base rule is an exact match on SQLState 28000; a null state is never treated as an
	 * authorization failure.
	 */
	public boolean isInvalidAuthorization(SQLException e) {
		String sqlState = e.getSQLState();
		if (sqlState != null) {
			return sqlState.equals(SQL_STATE_INVALID_AUTHORIZATION);
		}
		return false;
	}

	/**
	 * If deregistration throws, the failure is wrapped in IllegalStateException and the vendor
	 * hook never runs.
	 */
	public void driverCreated(Driver driver) {
		try {
			deregisterDriver(driver);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}

		handleDriverCreated(driver);
	}

	/**
	 * Credentials are written first, so vendor properties set afterwards can overwrite user or
	 * password.
	 */
	public void configureConnection(Properties properties) {
		Preconditions.checkNotNull(properties);
		configureConnectionCredentials(properties);
		configureAdditionalConnectionProperties(properties);
	}

	/**
	 * A null username or password leaves that key untouched, keeping any value already in the
	 * properties.
	 */
	protected void configureConnectionCredentials(Properties properties) {
		if (repository.getUsername() != null) {
			properties.setProperty("user", repository.getUsername());
		}
		if (repository.getPassword() != null) {
			properties.setProperty("password", repository.getPassword());
		}
	}

	void deregisterDriver(Driver driver) throws SQLException {
		DriverManager.deregisterDriver(driver);
	}

	protected abstract void handleDriverCreated(Driver driver);

	protected abstract void configureAdditionalConnectionProperties(Properties properties);

	/**
	 * For example, state 28000 missing from the message text with error code 1017 gives
	 * "(sqlState=28000 errorCode=1,017)" in an English locale, because the {3} placeholder formats
	 * numbers with grouping.
	 */
	public String newConnectionExceptionMessage(SQLException e) {
		return MessageFormat.format("Cannot connect to {0}: {1}  ({2}errorCode={3})",
				repository.getNormalizedLocation(), e.getMessage(), getSqlStateMessagePart(e), e.getErrorCode());
	}

	public static String getSqlStateMessagePart(SQLException e) {
		String message = e.getMessage();
		String sqlState = e.getSQLState();
		// SQLState is added only when it is non-null and not already in the message, or the
		// message is null; the trailing space separates it from errorCode.
		if (sqlState != null && (message == null || !message.contains(sqlState))) {
			return MessageFormat.format("sqlState={0} ", sqlState);
		}
		return "";
	}

}
