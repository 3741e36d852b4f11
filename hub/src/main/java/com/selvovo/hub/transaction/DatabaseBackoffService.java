/*
 * Declares a contract to query, validate, trigger from an SQLException and DataSource, abort, or
 * bypass a backoff.
 */
package com.selvovo.hub.transaction;

import java.sql.SQLException;

import javax.sql.DataSource;

public interface DatabaseBackoffService {
	boolean isBackoffInEffect();

	void validate();

	void triggerBackoffIfNecessary(SQLException cause, DataSource dataSource);

	void abortBackoff();

	void executeWithoutBackoff(Runnable action);
}
