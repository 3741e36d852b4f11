/*
 * Base for Liquibase custom task changes that times each run and hands subclasses a plain JDBC
 * connection. Liquibase calls execute, which gets a timer named after the concrete class. It
 * unwraps the database connection and runs executeCustomChange inside the timer context, so the
 * context is closed even when the change throws. setUp and validate do nothing, and setFileOpener
 * only rejects null. Because toString is final and delegates, each subclass fully controls its
 * checksum text.
 */
package com.selvovo.hub.sql.liquibase;

import com.google.common.base.Preconditions;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.sql.Connection;

import javax.inject.Inject;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A simple base class to simplify {@link CustomTaskChange} implementation.
 */
public abstract class CustomTaskChangeSupport implements CustomTaskChange {
	/**
	 * Field-injected, so instances must come from the container; otherwise this stays null and
	 * execute cannot obtain a timer.
	 */
	@Inject
	private MetricsService metricsService;

	public abstract String getConfirmationMessage();

	@Override
	public void setUp() throws SetupException {
	}

	@Override
	public void setFileOpener(@Nullable ResourceAccessor resourceAccessor) {
		Preconditions.checkNotNull(resourceAccessor);
	}

	@Override
	public ValidationErrors validate(@Nullable Database database) {
		return new ValidationErrors();
	}

	/**
	 * A final implementation. Used in generating {@link liquibase.changelog.ChangeSet}'s checksum.
	 * 
	 * @see #liquibaseChecksumString()
	 */
	@Override
	public final String toString() {
		return liquibaseChecksumString();
	}

	/**
	 * This string is used to compute a {@link liquibase.changelog.ChangeSet}'s checksum.
	 * 
	 * @return a non-null string.
	 */
	public abstract String liquibaseChecksumString();

	@Override
	public final void execute(@Nullable Database database) throws CustomChangeException {

		final Timer timer = metricsService.timer(MetricsName.name(getClass().getName()));
		try (Timer.TimerContext time = timer.time()) {
			executeCustomChange(getConnection(database));
		}
	}

	protected abstract void executeCustomChange(Connection connection) throws CustomChangeException;

	private Connection getConnection(@Nullable Database database) {
		// Expects the database's connection to be a JdbcConnection; any other kind throws
		// ClassCastException at this cast.
		JdbcConnection connection = (JdbcConnection) Preconditions.checkNotNull(database).getConnection();
		return connection.getWrappedConnection();
	}
}
