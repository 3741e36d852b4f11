/*
 * Builds a HikariCP pool configuration for an external database from its settings. Defaults are
 * applied first. The data source then comes from the factory, and any pool size or timeouts
 * present in the settings override the defaults. MySQL data sources also get read-committed
 * isolation. The initialization fail timeout comes from a system property and must lie between one
 * millisecond and five minutes.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.sql.datasource.DriverDataSource;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;
import com.zaxxer.hikari.HikariConfig;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * Converts {@link ExternalDatabaseSettings} to {@link HikariConfig}.
 */
@Component
@RefreshOnApplicationRestart
class ExternalDatabaseSettingsToHikariConfigConverter {
	private static final String TRANSACTION_READ_COMMITTED = "TRANSACTION_READ_COMMITTED";

	/**
	 * Applied to every pool; settings that carry a maximum pool size replace it.
	 */
	private static final int DEFAULT_MAXIMUM_POOL_SIZE = 1000;

	private static final int DEFAULT_MINIMUM_IDLE = 5;

	/**
	 * Auto-commit will automatically commit any executed statement in a single transaction; it is disabled by default.
	 */
	private static final boolean DEFAULT_AUTO_COMMIT = false;

	/**
	 * Maximum duration to wait on the initialization timeout.
	 */
	private static final Duration MAX_INITIALIZATION_TIMEOUT = Duration.ofMinutes(5);

	/**
	 * Minimum duration to wait on the initialization timeout.
	 */
	private static final Duration MIN_INITIALIZATION_TIMEOUT = Duration.ofMillis(1);

	/**
	 * Property DATA_SOURCE_INITIALIZATION_TIMEOUT expects the initialization timeout in milliseconds.
	 */
	private static final SystemPropertyKey<Long> DATA_SOURCE_INITIALIZATION_TIMEOUT = SystemPropertyKey
			.longProperty("sql.dataSource.initializationFailTimeout");

	private static final long DEFAULT_INITIALIZATION_FAIL_TIMEOUT = TimeUnit.MINUTES.toMillis(1);

	private final DriverDataSourceFactory dataSourceFactory;
	private final SystemProperties systemProperties;

	@Inject
	public ExternalDatabaseSettingsToHikariConfigConverter(DriverDataSourceFactory dataSourceFactory,
			SystemProperties systemProperties) {
		this.dataSourceFactory = Preconditions.checkNotNull(dataSourceFactory);
		this.systemProperties = Preconditions.checkNotNull(systemProperties);
	}

	public HikariConfig toHikariConfig(ExternalDatabaseSettings settings) {
		Preconditions.checkNotNull(settings, "Must provide settings");
		// Throws IllegalArgumentException for settings that do not describe an external database,
		// before any data source is created.
		Preconditions.checkArgument(settings.isExternalDatabaseInUse(), "Input settings must be for an external database");
		HikariConfig result = createDefaultConfig();
		// Settings marked as an automatic target use the factory's target-specific method; all
		// others use the regular create path.
		DriverDataSource source = settings.isAutomaticTarget() ?
				dataSourceFactory.createWithDriverForTarget(settings) :
				dataSourceFactory.create(settings);
		result.setDataSource((DataSource) source);

		// intValue keeps only the low 32 bits, so a stored size of 4294967301 becomes 5. The
		// timeouts are passed on unchanged.
		settings.getMaximumPoolSize().map(Long::intValue).ifPresent(result::setMaximumPoolSize);
		settings.getConnectionTimeout().ifPresent(result::setConnectionTimeout);
		settings.getValidationTimeout().ifPresent(result::setValidationTimeout);
		// The check inspects the data source that was built, so it applies whichever factory path
		// created it.
		if (isMySql((DataSource) source)) {
			result.setTransactionIsolation(TRANSACTION_READ_COMMITTED);
		}

		return result;
	}

	boolean isMySql(DataSource delegateDataSource) {
		return DataSourceMatchers.mysql().matches(delegateDataSource);
	}

	/**
	 * Called once per toHikariConfig, so the system property is read and range-checked again each
	 * time a configuration is built.
	 */
	HikariConfig createDefaultConfig() {
		HikariConfig config = new HikariConfig();
		config.setMaximumPoolSize(DEFAULT_MAXIMUM_POOL_SIZE);
		config.setMinimumIdle(DEFAULT_MINIMUM_IDLE);
		config.setAutoCommit(DEFAULT_AUTO_COMMIT);
		config.setInitializationFailTimeout(getInitializationFailTimeout());
		return config;
	}

	long getInitializationFailTimeout() {
		// An unset property gives the 60000 ms default. A value of 0 fails the range check with
		// IllegalStateException, 300000 (five minutes) passes, and 300001 fails.
		Duration timeout = Duration.ofMillis(systemProperties.getProperty(DATA_SOURCE_INITIALIZATION_TIMEOUT)
				.orElse(DEFAULT_INITIALIZATION_FAIL_TIMEOUT));

		// Check that the timeout is within the specified range
		Preconditions.checkState(
				timeout.compareTo(MIN_INITIALIZATION_TIMEOUT) >= 0 && timeout.compareTo(MAX_INITIALIZATION_TIMEOUT) <= 0,
				"%s must be >= %s and <= %s (was %s)",
				DATA_SOURCE_INITIALIZATION_TIMEOUT,
				MIN_INITIALIZATION_TIMEOUT,
				MAX_INITIALIZATION_TIMEOUT,
				timeout);
		return timeout.toMillis();
	}
}
