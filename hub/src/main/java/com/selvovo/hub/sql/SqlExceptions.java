/*
 * Sorts SQLExceptions into kinds such as integrity violation, deadlock, connection failure,
 * authentication failure and MySQL four-byte character errors. Most checks compare the exception's
 * SQL state with fixed sets. Authentication checks first match the DataSource against Postgres,
 * Oracle, MySQL or SQL Server. They then test the SQL state for Postgres and the vendor error code
 * for the rest.
 */
package com.selvovo.hub.sql;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableSet.of;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Utilities relating to {@link SQLException}s.
 */
public class SqlExceptions {

    private static final String SQL_STATE_INTEGRITY_CONSTRAINT_VIOLATION = "23000";
    private static final String SQL_STATE_UNIQUE_CONSTRAINT_VIOLATION = "23505";
    private static final String SQL_STATE_SERIALIZATION_FAILURE = "40001";
    private static final String SQL_STATE_DEADLOCK_DETECTED = "40P01";
    private static final String SQL_STATE_CONNECTION_FAILURE = "08S01";

    /**
     * Both the unique violation state and the generic integrity violation state count as an
     * integrity constraint violation.
     */
    private static final Set<String> INTEGRITY_CONSTRAINT_SQL_STATES = of(SQL_STATE_UNIQUE_CONSTRAINT_VIOLATION,
            SQL_STATE_INTEGRITY_CONSTRAINT_VIOLATION);

    /**
     * A serialization failure is reported as a deadlock alongside the deadlock-detected state, so
     * callers treat both alike.
     */
    private static final Set<String> DEADLOCK_SQL_STATES = of(SQL_STATE_DEADLOCK_DETECTED,
            SQL_STATE_SERIALIZATION_FAILURE);

    // Postgres
    private static final Set<String> POSTGRES_AUTH_SQL_STATES = of("28000", "28P01");

    // Oracle
    private static final Set<Integer> ORACLE_AUTH_VENDOR_CODES = of(1017);

    // MySQL
    private static final Set<Integer> MYSQL_AUTH_VENDOR_CODES = of(1044, 1045, 1133, 1698);

    // SQL Server
    private static final Set<Integer> SQLSERVER_AUTH_VENDOR_CODES = of(18452, 18456, 18487, 18488);

    // MySQL Unicode support
    private static final String MYSQL_FOUR_BYTE_ERROR_SQL_STATE = "HY000";
    /**
     * Kept boxed so equals can compare it against the autoboxed int from getErrorCode.
     */
    private static final Integer MYSQL_FOUR_BYTE_ERROR_VENDER_CODE = 1366;

    /**
     * Is the provided exception related to an integrity constraint violation?
     * 
     * @param exception
     * @return if an integrity constraint violation occurred
     */
    public static boolean isIntegrityConstraintViolation(SQLException exception) {
        checkException(exception);
        // The subclass test catches drivers that throw the dedicated type; the state test catches
        // drivers that throw a plain SQLException with one of these states.
        return exception instanceof SQLIntegrityConstraintViolationException
                || matchesSqlState(exception, INTEGRITY_CONSTRAINT_SQL_STATES);
    }

    public static boolean isDeadlock(SQLException exception) {
        checkException(exception);
        return matchesSqlState(exception, DEADLOCK_SQL_STATES);
    }

    public static boolean isConnectionFailure(SQLException exception) {
        checkException(exception);
        return matchesSqlState(exception, of(SQL_STATE_CONNECTION_FAILURE));
    }

    /**
     * Only the first matching database kind is checked; a data source that matches none of the
     * four always gives false.
     */
    public static boolean isAuthenticationFailure(SQLException exception, DataSource dataSource) {
        if (DataSourceMatchers.postgres().matches(dataSource)) {
            return isPostgresAuthFailure(exception);
        } else if (DataSourceMatchers.oracle().matches(dataSource)) {
            return isOracleAuthFailure(exception);
        } else if (DataSourceMatchers.mysql().matches(dataSource)) {
            return isMySqlAuthFailure(exception);
        } else if (DataSourceMatchers.sqlServer().matches(dataSource)) {
            return isSqlServerAuthFailure(exception);
        }
        return false;
    }

    public static boolean isMySqlFourByteCharacterException(SQLException exception, DataSource dataSource) {
        if (DataSourceMatchers.mysql().matches(dataSource)) {
            // All three conditions must hold: state HY000, vendor code 1366 and a message
            // beginning "Incorrect string value".
            return MYSQL_FOUR_BYTE_ERROR_SQL_STATE.equals(exception.getSQLState())
                    && MYSQL_FOUR_BYTE_ERROR_VENDER_CODE.equals(exception.getErrorCode())
                    && exception.getMessage().startsWith("Incorrect string value");
        }
        // Non-MySQL data sources return false without looking at the exception.
        return false;
    }

    private static boolean isPostgresAuthFailure(SQLException exception) {
        return matchesSqlState(exception, POSTGRES_AUTH_SQL_STATES);
    }

    private static boolean isOracleAuthFailure(SQLException exception) {
        return ORACLE_AUTH_VENDOR_CODES.contains(exception.getErrorCode());
    }

    private static boolean isMySqlAuthFailure(SQLException exception) {
        return MYSQL_AUTH_VENDOR_CODES.contains(exception.getErrorCode());
    }

    private static boolean isSqlServerAuthFailure(SQLException exception) {
        return SQLSERVER_AUTH_VENDOR_CODES.contains(exception.getErrorCode());
    }

    private static boolean matchesSqlState(SQLException exception, Set<String> sqlStates) {
        // A null SQL state matches no set, since an ImmutableSet never contains null.
        return sqlStates.contains(exception.getSQLState());
    }

    private static void checkException(SQLException exception) {
        // Rejects a null exception with a NullPointerException before any state lookup.
        checkNotNull(exception, "Must provide exception");
    }

    private SqlExceptions() {
    }
}
