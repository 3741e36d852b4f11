/*
 * Wraps a data source so that each connection request also records whether the database is
 * reachable. A successful getConnection marks it available. Failures caused by SQL errors, or
 * directly by a backoff in progress, mark it unavailable, ask the reconnection service to poll in
 * the background, and surface as DatabaseNotAvailableException. Failures with an interruption
 * anywhere in the cause chain are rethrown unchanged.
 */
package com.selvovo.internal.hub.storage.sql;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.selvovo.hub.sql.datasource.DelegatingDataSource;
import com.selvovo.hub.storage.availability.DatabaseAvailability;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityStateService;
import com.selvovo.hub.storage.exceptions.DatabaseNotAvailableException;
import com.selvovo.hub.transaction.BackoffInProgressException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class AvailabilityUpdatingDataSource extends DelegatingDataSource {

	private final DatabaseAvailabilityStateService availability;
	private final DataSourceReconnectionService datasourceReconnectionService;

	public AvailabilityUpdatingDataSource(
			DataSource delegate,
			DatabaseAvailabilityStateService availability,
			DataSourceReconnectionService datasourceReconnectionService) {
		super(delegate);
		this.availability = Preconditions.checkNotNull(availability);
		this.datasourceReconnectionService = Preconditions.checkNotNull(datasourceReconnectionService);
	}

	@Override
	public Connection getConnection() throws SQLException {
		try {
			Connection connection = getDelegate().getConnection();
			availability.set(DatabaseAvailability.AVAILABLE);
			return connection;
		} catch (SQLException e) {
			// An interrupted wait says nothing about the database, so it passes through without
			// touching availability or starting reconnection.
			if (!hasInterruptedExceptionInCausalChain(e)) {
				throw makeUnavailable(e);
			} else {
				throw e;
			}
		} catch (Exception e) {
			// Only unchecked exceptions reach here. An SQLException anywhere in the chain counts
			// as unavailability, while the backoff check below looks at the direct cause only.
			if (hasSQLExceptionInCausalChain(e) && !hasInterruptedExceptionInCausalChain(e)) {
				throw makeUnavailable(e);
			} else if (e.getCause() instanceof BackoffInProgressException) {
				//take as weak indication that the database is unavailable
				throw makeUnavailable(e);
			} else {
				throw e;
			}
		}
	}

	private boolean hasSQLExceptionInCausalChain(Exception e) {
		return Throwables.getCausalChain(e).stream().anyMatch(SQLException.class::isInstance);
	}

	private boolean hasInterruptedExceptionInCausalChain(Exception e) {
		return Throwables.getCausalChain(e).stream().anyMatch(InterruptedException.class::isInstance);
	}

	private DatabaseNotAvailableException makeUnavailable(Exception e) {
		// Availability is set first because the reconnection service only starts polling while the
		// state is UNAVAILABLE. A failure to schedule polling is attached as suppressed, and the
		// original failure is still thrown.
		availability.set(DatabaseAvailability.UNAVAILABLE);
		DatabaseNotAvailableException databaseNotAvailableException = new DatabaseNotAvailableException(e);
		try {
			datasourceReconnectionService.asyncAttemptToReconnect(getDelegate());
		} catch (Exception reconnectException) {
			//fail hard anyway
			databaseNotAvailableException.addSuppressed(reconnectException);
		}
		return databaseNotAvailableException;
	}

}
