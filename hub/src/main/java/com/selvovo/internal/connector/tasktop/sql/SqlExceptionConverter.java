/*
 * Turns a SQLException into a ConnectorException, choosing the transport subtype when any
 * exception in the cause chain carries a connection-related SQL state.
 */
package com.selvovo.internal.connector.tasktop.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Helper to convert SQL Exceptions.
 */
public class SqlExceptionConverter {

	/**
	 * Codes from SQLSTATE class 08, the standard connection-exception class.
	 */
	private static final Set<String> TRANSPORT_EXCEPTION_SQL_STATES = ImmutableSet.of("08S01", "08000", "08001",
			"08003", "08004", "08006");

	public ConnectorException convert(String message, SQLException exception) {
		checkNotNull(exception);

		if (getSqlStates(exception).stream().anyMatch(TRANSPORT_EXCEPTION_SQL_STATES::contains)) {
			return new ConnectorTransportException(message, exception);
		}
		return new ConnectorException(message, exception);
	}

	/**
	 * Walks the exception and all its causes, keeping only SQLExceptions with a non-null state;
	 * for example, a failure caused by one with state 08001 yields a transport exception.
	 */
	private List<String> getSqlStates(SQLException exception) {
		return Throwables.getCausalChain(exception).stream().filter(SQLException.class::isInstance)
				.map(SQLException.class::cast).map(SQLException::getSQLState).filter(s -> s != null)
				.collect(Collectors.toList());
	}
}
