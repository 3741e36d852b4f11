/*
 * SQL Server handler that sets loginTimeout to 1 unless the location already mentions it, and
 * treats SQLState S0001 as invalid authorization in addition to the base class's 28000.
 */
package com.selvovo.internal.connector.tasktop.sql.driver;

import com.selvovo.artifacts.ArtifactRepository;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class SqlServerSqlDriverHandler extends SqlDriverHandler {
	private static final String LOGIN_TIMEOUT = "loginTimeout";
	private static final String SQL_STATE_INVALID_AUTHORIZATION_PREFIX = "S0001";

	protected SqlServerSqlDriverHandler(ArtifactRepository repository) {
		super(repository);
	}

	@Override
	public boolean isInvalidAuthorization(SQLException e) {
		String sqlState = e.getSQLState();
		if (sqlState != null && isS0001(sqlState)) {
			return true;
		}
		return super.isInvalidAuthorization(e);
	}

	@Override
	protected void handleDriverCreated(Driver driver) {
		// nothing to do
	}

	@Override
	protected void configureAdditionalConnectionProperties(Properties properties) {
		if (!locationContainsLoginTimout()) {
			properties.setProperty(LOGIN_TIMEOUT, "1");
		}
	}

	private boolean locationContainsLoginTimout() {
		// This is a case-sensitive substring test on the whole location, so any occurrence of the
		// text suppresses the default.
		return repository.getNormalizedLocation().toString().contains(LOGIN_TIMEOUT);
	}

	private boolean isS0001(String sqlState) {
		// Despite the constant's name, this is an exact equality check, not a prefix match.
		return sqlState.equals(SQL_STATE_INVALID_AUTHORIZATION_PREFIX);
	}

}
