/*
 * Postgres handler with no creation hook and no extra properties; it treats SQLState 28P01 as
 * invalid authorization in addition to the base class's 28000.
 */
package com.selvovo.internal.connector.tasktop.sql.driver;

import com.selvovo.artifacts.ArtifactRepository;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

class PostgresDriverHandler extends SqlDriverHandler {
	private static final String SQL_STATE_INVALID_AUTHORIZATION = "28P01";

	PostgresDriverHandler(ArtifactRepository repository) {
		super(repository);
	}

	@Override
	protected void handleDriverCreated(Driver driver) {
		// nothing to do
	}

	@Override
	public boolean isInvalidAuthorization(SQLException e) {
		String sqlState = e.getSQLState();
		if (sqlState != null && isInvalidAuthentication(sqlState)) {
			return true;
		}
		return super.isInvalidAuthorization(e);
	}

	private boolean isInvalidAuthentication(String sqlState) {
		// For a five-character SQLState, the prefix test behaves the same as equality.
		return sqlState.startsWith(SQL_STATE_INVALID_AUTHORIZATION);
	}

	@Override
	protected void configureAdditionalConnectionProperties(Properties properties) {
		// nothing to do
	}
}
