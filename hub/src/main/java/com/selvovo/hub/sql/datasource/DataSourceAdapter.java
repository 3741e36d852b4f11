package com.selvovo.hub.sql.datasource;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base for DataSources that only provide {@link #getConnection()}. Connections with explicit credentials are not
 * supported, there is no log writer and no login timeout, and unwrapping reaches only this instance.
 */
public abstract class DataSourceAdapter implements DataSource {

	@Override
	public Connection getConnection(@Nullable String username, @Nullable String password) throws SQLException {
		// Credentials come only from the subclass's own configuration through getConnection().
		throw new SQLFeatureNotSupportedException("Connections with explicit credentials are not supported");
	}

	@Override
	public <T> T unwrap(@Nullable Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; no wrapped data source is reached. A null
		// interface throws a NullPointerException.
		if (checkNotNull(iface).isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("DataSource of type " + getClass().getName() + " cannot be unwrapped as "
				+ iface.getName());
	}

	@Override
	public boolean isWrapperFor(@Nullable Class<?> iface) throws SQLException {
		return checkNotNull(iface).isInstance(this);
	}

	/**
	 * There is no log writer, so this is always null.
	 */
	@Override
	public @Nullable PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	@Override
	public void setLogWriter(@Nullable PrintWriter out) throws SQLException {
		// An unchecked exception, not SQLException, so callers that only catch SQLException do not
		// handle it.
		throw new UnsupportedOperationException("setLogWriter");
	}

	/**
	 * Zero, meaning the default timeout of the underlying driver or database applies.
	 */
	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		// Unchecked as in setLogWriter; the login timeout always stays zero.
		throw new UnsupportedOperationException("setLoginTimeout");
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// The global java.util.logging logger, as there is no logger of its own.
		return Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	}
}
