/*
 * Adapts the MySQL driver. After creation it shuts down the driver's abandoned-connection cleanup
 * thread in the driver's own class loader. It sets Unicode, UTF-8 and non-legacy datetime
 * connection properties, and defaults the TLS protocols. It also rewrites the driver's
 * ambiguous-timezone error into a suggested URL with serverTimezone. The cleanup class is found by
 * reflection under the cj package first, then the older package, mirroring the two driver class
 * names the provider tries.
 */
package com.selvovo.internal.connector.tasktop.sql.driver;

import com.selvovo.artifacts.ArtifactRepository;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;

class MySqlDriverHandler extends SqlDriverHandler {

	MySqlDriverHandler(ArtifactRepository repository) {
		super(repository);
	}

	@Override
	protected void handleDriverCreated(Driver driver) {
		// Uses the driver's class loader so the cleanup class that is found belongs to the same
		// loaded driver.
		shutdownAbandonedConnectionCleanupThread(driver.getClass().getClassLoader());
	}

	@Override
	protected void configureAdditionalConnectionProperties(Properties properties) {
		properties.setProperty("useUnicode", "true");
		properties.setProperty("characterEncoding", StandardCharsets.UTF_8.name());
		properties.setProperty("useLegacyDatetimeCode", "false");
		// enable tls 1.2 and 1.3 unless the location specifies the protocols
		if (!repository.getNormalizedLocation().toString().contains("enabledTLSProtocols=")) {
			properties.setProperty("enabledTLSProtocols", "TLSv1.2,TLSv1.3");
		}
	}

	/**
	 * Only a missing new-style class triggers the fallback; any other failure, including a missing
	 * old-style class, becomes IllegalStateException, which propagates out of driverCreated and
	 * JdbcDriverProvider.get.
	 */
	void shutdownAbandonedConnectionCleanupThread(ClassLoader classLoader) {
		try {
			try {
				shutdownAbandonedConnectionCleanupThreadForNewDriver(classLoader);
			} catch (ClassNotFoundException e) {
				shutdownAbandonedConnectionCleanupThreadForOldDriver(classLoader);
			}
		} catch (Exception e) {
			// shouldn't happen, there's nothing much we can do except report the error
			throw new IllegalStateException(e);
		}
	}

	private void shutdownAbandonedConnectionCleanupThreadForNewDriver(ClassLoader classLoader)
			throws ReflectiveOperationException {
		Class<?> mysqlCleanupThread = Class.forName("com.mysql.cj.jdbc.AbandonedConnectionCleanupThread", true,
				classLoader);
		// Locks on the Class object, so concurrent shutdown calls against the same loader run one
		// at a time.
		synchronized (mysqlCleanupThread) {
			Method shutdownMethod = mysqlCleanupThread.getMethod("uncheckedShutdown");
			// The method is static, so invoke takes a null target.
			shutdownMethod.invoke(null);
		}
	}

	private void shutdownAbandonedConnectionCleanupThreadForOldDriver(ClassLoader classLoader)
			throws ReflectiveOperationException {
		Class<?> mysqlCleanupThread = Class.forName("com.mysql.jdbc.AbandonedConnectionCleanupThread", true,
				classLoader);
		synchronized (mysqlCleanupThread) {
			Method shutdownMethod = mysqlCleanupThread.getMethod("shutdown");
			shutdownMethod.invoke(null);
		}
	}

	/**
	 * matches() must cover the whole message, so any change in the driver's wording disables the
	 * rewrite. Group 1 captures the first listed timezone up to a comma or period; for example,
	 * "...maps to are: EST, America/New_York." yields "EST".
	 */
	private static final Pattern AMBIGUOUS_TIMEZONE_PATTERN = Pattern
			.compile("The server timezone .* represents more than one timezone. You must configure either the server or JDBC driver [(]via the serverTimezone configuration property[)] to use a more specifc timezone value if you want to utilize timezone support\\. The timezones that .* maps to are: ([^,.]*).*");

	@Override
	public String newConnectionExceptionMessage(SQLException e) {
		// Falls back to the generic message whenever the timezone pattern does not match.
		String message = getAmbiguousTimezoneMessage(e.getMessage());
		if (message == null) {
			message = super.newConnectionExceptionMessage(e);
		}
		return message;
	}

	@Nullable
	String getAmbiguousTimezoneMessage(String message) {
		Matcher matcher = AMBIGUOUS_TIMEZONE_PATTERN.matcher(message);
		if (matcher.matches()) {
			String suggestion = matcher.group(1);
			String repoLocation = repository.getNormalizedLocation().toString();
			return "Cannot connect to " + repoLocation
					+ " due to a non-sepecific timezone configuration. Suggest the following url: " + repoLocation
					+ "?serverTimezone=" + suggestion;
		}
		return null;
	}
}
