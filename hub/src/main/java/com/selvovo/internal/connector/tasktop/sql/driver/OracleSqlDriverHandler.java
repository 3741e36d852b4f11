/*
 * Oracle handler that rejects drivers older than 11.2 at creation time. It recognizes Oracle's
 * authentication failure in two extra forms before deferring to the base check, and adds no
 * connection properties.
 */
package com.selvovo.internal.connector.tasktop.sql.driver;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

class OracleSqlDriverHandler extends SqlDriverHandler {
	private static final String SQL_STATE_EXECUTION_PHASE_ERROR = "72000";
	private static final String SQL_STATE_INVALID_AUTHORIZATION_PREFIX_ORACLE = "ORA-01017";
	private static final int ERROR_CODE_AUTHENTICATION_FAILURE_ORACLE = 1017;

	OracleSqlDriverHandler(ArtifactRepository repository) {
		super(repository);
	}

	@Override
	public boolean isInvalidAuthorization(SQLException e) {

		String sqlState = e.getSQLState();
		// Accepts a SQLState starting with ORA-01017, or state 72000 combined with vendor error
		// code 1017; anything else falls through to the base exact match on 28000.
		if (sqlState != null && (isOra01017(sqlState) || isExecutionPhase1017(e, sqlState))) {
			return true;
		}
		return super.isInvalidAuthorization(e);
	}

	
	@Override
	protected void handleDriverCreated(Driver driver) {
		checkCompatibleDriverVersion(driver);		
	}

	@Override
	protected void configureAdditionalConnectionProperties(Properties properties) {
		// nothing to do
	}

	private void checkCompatibleDriverVersion(Driver driver) {
		// For example, 11.1 and 10.9 are rejected, while 11.2 and 12.0 pass; the exception leaves
		// JdbcDriverProvider.get without returning a driver.
		if (driver.getMajorVersion() < 11 || (driver.getMajorVersion() == 11 && driver.getMinorVersion() < 2)) {
			throw new ConnectorException("Oracle JDBC driver version must be 11.2 or newer");
		}

	}

	/**
	 * Returns true if this is an authentication failure reported as an execution phase error.
	 */
	private boolean isExecutionPhase1017(SQLException e, String sqlState) {
		return sqlState.equals(SQL_STATE_EXECUTION_PHASE_ERROR)
				&& e.getErrorCode() == ERROR_CODE_AUTHENTICATION_FAILURE_ORACLE;
	}

	private boolean isOra01017(String sqlState) {
		return sqlState.startsWith(SQL_STATE_INVALID_AUTHORIZATION_PREFIX_ORACLE);
	}

}
