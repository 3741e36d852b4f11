/*
 * Unpooled DataSource that opens each connection straight from a JDBC Driver, using a fixed URL
 * and a private copy of the properties. Every getConnection first asks DatabaseBackoffService to
 * validate. On a SQLException it reports the error, together with this source, to that service and
 * then rethrows it. unwrap and isWrapperFor also answer for the Driver type.
 */
package com.selvovo.hub.sql.datasource;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.transaction.DatabaseBackoffService;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A DataSource that uses a {@link Driver} and returns Connections accordingly.
 * Note that this implementation provides no pooling.
 * 
 */
public class DriverDataSource extends DataSourceAdapter {

	public static DriverDataSource create(Driver driver, String url, Properties properties,
			DatabaseBackoffService databaseBackoffService) {
		return new DriverDataSource(driver, url, properties, databaseBackoffService);
	}

	private final Driver driver;
	private final String url;
	private final Properties properties;
	private final DatabaseBackoffService databaseBackoffService;

	DriverDataSource(Driver driver, String url, Properties properties, DatabaseBackoffService databaseBackoffService) {
		this.driver = checkNotNull(driver);
		this.url = checkNotNull(url);
		// Copied so later changes to the caller's Properties do not reach connections;
		// getProperties likewise hands out a copy.
		this.properties = copyOf(checkNotNull(properties));
		this.databaseBackoffService = checkNotNull(databaseBackoffService);
	}

	@Override
	public Connection getConnection() throws SQLException {
		// If validate throws, the driver is never called.
		databaseBackoffService.validate();
		try {
			return driver.connect(url, properties);
		} catch (SQLException e) {
			databaseBackoffService.triggerBackoffIfNecessary(e, this);
			// The original exception is rethrown after reporting, so callers still see the
			// failure.
			throw e;
		}
	}

	private Properties copyOf(Properties original) {
		Properties copy = new Properties();
		copy.putAll(original);
		return copy;
	}

	@Override
	public boolean isWrapperFor(@Nullable Class<?> iface) throws SQLException {
		if (checkNotNull(iface).isAssignableFrom(Driver.class)) {
			return true;
		}
		if (checkNotNull(iface).isAssignableFrom(getClass())) {
			return true;
		}
		return false;
	}

	@Override
	public <T> T unwrap(@Nullable Class<T> iface) throws SQLException {
		// isAssignableFrom(Driver.class) is also true for supertypes, so unwrap(Object.class)
		// returns the driver rather than this.
		if (checkNotNull(iface).isAssignableFrom(Driver.class)) {
			return (T) getDriver();
		}
		if (checkNotNull(iface).isAssignableFrom(getClass())) {
			return (T) this;
		}
		return super.unwrap(iface);
	}

	public Driver getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public Properties getProperties() {
		return copyOf(properties);
	}
}
