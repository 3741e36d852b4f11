package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.base.Preconditions;

import java.sql.SQLException;

/**
 * Classifies driver exceptions by SQL state together with vendor error code; both must match.
 */
public class SqlExceptions {
	private static final String SQL_STATE_S0001 = "S0001";
	private static final String SQL_STATE_42000 = "42000";
	private static final int MYSQL_TABLE_ACCESS_DENIED_ERROR = 1142;
	private static final int SQL_SERVER_NOTUSER_PERMISSION_ERROR = 916;
	
	/**
	 * Determine whether a given {@link SQLException} indicates a permissions error.
	 * Attempts to check for common permissions errors ordinarily encountered in both
	 * MySQL and SQL Server.
	 */
	public static boolean isPermissionsError(SQLException se) {
		Preconditions.checkNotNull(se);
		
		// A non-null exception is required; any other state and code pair is not treated as a
		// permissions error.
		return isSqlServerPermissionsError(se) || isMySqlPermissionsError(se);
	}

	private static boolean isMySqlPermissionsError(SQLException se) {
		return SQL_STATE_42000.equals(se.getSQLState()) && se.getErrorCode() == MYSQL_TABLE_ACCESS_DENIED_ERROR;
	}

	private static boolean isSqlServerPermissionsError(SQLException se) {
		return SQL_STATE_S0001.equals(se.getSQLState()) && se.getErrorCode() == SQL_SERVER_NOTUSER_PERMISSION_ERROR;
	}
	
	private SqlExceptions() {
	}

}
