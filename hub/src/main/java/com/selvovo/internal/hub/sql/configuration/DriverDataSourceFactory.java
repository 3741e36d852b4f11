/*
 * Builds a DriverDataSource for external database settings. The JDBC URL picks candidate driver
 * classes, and the first one the class loader can load becomes the driver. Connection properties
 * carry the credentials plus per-driver timeout and TLS defaults. The class loader comes from
 * DatabaseDriverClassLoaderManager, or, for a transfer target with its own driver file, from
 * DatabaseDriverClassLoaderFactory. The bean is prototype-scoped, so each injection point gets a
 * new instance.
 */
package com.selvovo.internal.hub.sql.configuration;

import static java.util.concurrent.TimeUnit.MINUTES;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.sql.configuration.DatabaseDriverService;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.datasource.DriverDataSource;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;
import com.selvovo.hub.transaction.DatabaseBackoffService;

import java.sql.Driver;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DriverDataSourceFactory {
    /**
     * Used both as the system property that overrides the Oracle read timeout and as the
     * connection property name set when that system property is absent.
     */
    private static final String ORACLE_READ_TIMEOUT_KEY = "oracle.jdbc.ReadTimeout";
    private static final SystemPropertyKey<String> ORACLE_READ_TIMEOUT = SystemPropertyKey
            .stringProperty(ORACLE_READ_TIMEOUT_KEY);
    private static final String SOCKET_TIMEOUT_PROPERTY = "socketTimeout";
    private static final String ENABLED_TLS_PROTOCOLS = "enabledTLSProtocols";
    /**
     * 600000, the ten-minute default for the millisecond-based timeouts.
     */
    private static final String TEN_MINUTES_IN_MS = Long.toString(MINUTES.toMillis(10));
    // socketTimeout for postgres is in seconds (all others, above, are in milliseconds)
    private static final String TEN_MINUTES_IN_SEC = Long.toString(MINUTES.toSeconds(10));

    private final DriverClassNameResolver driverClassNameResolver;
    private final DatabaseDriverClassLoaderManager classLoaderManager;
    private final DatabaseDriverClassLoaderFactory classLoaderFactory;
    private final DatabaseDriverFactory databaseDriverFactory;
    private final SystemProperties systemProperties;
    private final DatabaseBackoffService databaseBackoffService;
    private final DatabaseDriverService driverService;
    private final Logger logger;

    @Inject
    public DriverDataSourceFactory(DriverClassNameResolver driverClassNameResolver,
            DatabaseDriverClassLoaderManager classLoaderManager,
            DatabaseDriverClassLoaderFactory classLoaderFactory, DatabaseDriverFactory databaseDriverFactory,
            SystemProperties systemProperties, DatabaseBackoffService databaseBackoffService,
            DatabaseDriverService driverService) {
        // The public constructor supplies this class's logger; the package-level one accepts any
        // logger and stores each argument as given, without null checks.
        this(driverClassNameResolver, classLoaderManager, classLoaderFactory, databaseDriverFactory, systemProperties,
                databaseBackoffService, driverService, LoggerFactory.getLogger(DriverDataSourceFactory.class));
    }

    DriverDataSourceFactory(DriverClassNameResolver driverClassNameResolver,
            DatabaseDriverClassLoaderManager classLoaderManager,
            DatabaseDriverClassLoaderFactory classLoaderFactory, DatabaseDriverFactory databaseDriverFactory,
            SystemProperties systemProperties, DatabaseBackoffService databaseBackoffService,
            DatabaseDriverService driverService, Logger logger) {
        this.driverClassNameResolver = driverClassNameResolver;
        this.classLoaderManager = classLoaderManager;
        this.classLoaderFactory = classLoaderFactory;
        this.databaseDriverFactory = databaseDriverFactory;
        this.systemProperties = systemProperties;
        this.databaseBackoffService = databaseBackoffService;
        this.driverService = driverService;
        this.logger = logger;
    }

    public DriverDataSource create(ExternalDatabaseSettings settings) {
        return create(settings, classLoaderManager.getDatabaseDriverClassLoader());
    }

    public DriverDataSource createWithDriverForTarget(ExternalDatabaseSettings settings) {
        // A target driver file, when the driver service has one, gets a class loader of its own;
        // otherwise the manager's current loader is used, as in create(settings).
        return create(settings, driverService.getTargetDatabaseDriverFile()
                .map(driverFile -> classLoaderFactory.getDatabaseDriverClassLoader(Optional.of(driverFile)))
                .orElseGet(classLoaderManager::getDatabaseDriverClassLoader));
    }

    private DriverDataSource create(ExternalDatabaseSettings settings, ClassLoader databaseDriverClassLoader) {
        // Settings must hold a location, since get() throws NoSuchElementException on an absent
        // one; an unknown URL prefix fails here with IllegalArgumentException before anything is
        // logged.
        String jdbcUrl = settings.getLocation().get().toString();
        List<String> driverClassNames = driverClassNameResolver.fromJdbcUrl(jdbcUrl);
        logger.info(MessageFormat.format("Connecting to external data source with URL {0}.", jdbcUrl));
        // Arguments are evaluated left to right, so the driver is resolved first and a missing
        // driver class fails with ValidationException before any properties are built.
        return DriverDataSource.create(
                getDriver(driverClassNames, databaseDriverClassLoader),
                jdbcUrl,
                computeProperties(settings, driverClassNames),
                databaseBackoffService);
    }

    private Properties computeProperties(ExternalDatabaseSettings settings, List<String> driverClassNames) {
        Properties properties = new Properties();
        addCredentials(settings, properties);
        addDriverSpecificProperties(settings, properties, driverClassNames);
        return properties;
    }

    private void addCredentials(ExternalDatabaseSettings settings, Properties properties) {
        // Standard JDBC user and password properties, each set only when present in the settings.
        settings.getUsername().ifPresent(u -> properties.setProperty("user", u));
        settings.getPassword().ifPresent(p -> properties.setProperty("password", p));
    }

    void addDriverSpecificProperties(ExternalDatabaseSettings settings, Properties properties,
            List<String> driverClassNames) {
        // Only the first matching branch runs, checked in the order SQL Server, MySQL, PostgreSQL,
        // Oracle, so a list naming two of these drivers gets only the first one's defaults. A
        // default is skipped when the URL already contains the key followed by '='. For example, a
        // SQL Server URL with socketTimeout=30000 keeps that value and gets no property.
        if (driverClassNames.contains("com.microsoft.sqlserver.jdbc.SQLServerDriver")) {
            String jdbcUrl = settings.getLocation().get().toString();
            if (!jdbcUrl.contains(SOCKET_TIMEOUT_PROPERTY + "=")) {
                properties.put(SOCKET_TIMEOUT_PROPERTY, TEN_MINUTES_IN_MS);
            }
        } else if (driverClassNames.contains("com.mysql.cj.jdbc.Driver")) {
            String jdbcUrl = settings.getLocation().get().toString();
            if (!jdbcUrl.contains(SOCKET_TIMEOUT_PROPERTY + "=")) {
                properties.put(SOCKET_TIMEOUT_PROPERTY, TEN_MINUTES_IN_MS);
            }
            if (!jdbcUrl.contains(ENABLED_TLS_PROTOCOLS + "=")) {
                // MySQL connections default to TLS 1.2 and 1.3 unless the URL names its own
                // protocols.
                properties.put(ENABLED_TLS_PROTOCOLS, "TLSv1.2,TLSv1.3");
            }
        } else if (driverClassNames.contains("org.postgresql.Driver")) {
            String jdbcUrl = settings.getLocation().get().toString();
            if (!jdbcUrl.contains(SOCKET_TIMEOUT_PROPERTY + "=")) {
                properties.put(SOCKET_TIMEOUT_PROPERTY, TEN_MINUTES_IN_SEC);
            }
        } else if (driverClassNames.contains("oracle.jdbc.OracleDriver")) {
            // The Oracle check looks at the system property rather than the URL: a set
            // oracle.jdbc.ReadTimeout system property suppresses the ten-minute connection
            // property.
            if (!systemProperties.getProperty(ORACLE_READ_TIMEOUT).isPresent()) {
                properties.put(ORACLE_READ_TIMEOUT_KEY, TEN_MINUTES_IN_MS);
            }
        }
    }

    private Driver getDriver(List<String> driverClassNames, ClassLoader databaseDriverClassLoader) {
        ClassLoader classLoader = databaseDriverClassLoader;
        // Candidates are tried in resolver order and the first loadable class is instantiated; if
        // none loads, a ValidationException lists all tried names.
        for (String driverClassName : driverClassNames) {
            if (databaseDriverFactory.canLoadDriver(driverClassName, classLoader)) {
                return databaseDriverFactory.create(driverClassName, classLoader);
            }
        }
        throw new ValidationException(
                ValidationStatus.builder().add("No driver found for classes : {0}", driverClassNames).create());
    }
}
