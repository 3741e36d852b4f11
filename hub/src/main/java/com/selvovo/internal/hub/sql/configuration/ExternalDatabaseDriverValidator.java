/*
 * Checks an uploaded JDBC driver file, loading it in an isolated class loader so its classes stay
 * apart from the running ones. validate collects errors into a ValidationStatus in three steps.
 * The path must be a regular file, and the jar must hold at least one supported driver class. When
 * a driver is already installed and an external database is configured, the jar must also hold a
 * driver matching the configured JDBC URL. containsDriverCompatibleWithSettings runs only that
 * last check and answers with a boolean.
 */
package com.selvovo.internal.hub.sql.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.configuration.DatabaseDriverService;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ExternalDatabaseDriverValidator {
    private final DatabaseDriverFactory databaseDriverFactory;
    private final ExternalDatabaseSettingsService settingsService;
    private final DriverClassNameResolver driverClassNameResolver;
    /**
     * Fetched through the provider at use time, in getCurrentDriverFile, instead of at
     * construction.
     */
    private final Provider<DatabaseDriverService> databaseDriverService;
    private final IsolatedClassLoaderFactory isolatedClassLoaderFactory;

    @Inject
    public ExternalDatabaseDriverValidator(DatabaseDriverFactory databaseDriverFactory,
            ExternalDatabaseSettingsService settingsService, DriverClassNameResolver driverClassNameResolver,
            Provider<DatabaseDriverService> databaseDriverService,
            IsolatedClassLoaderFactory isolatedClassLoaderFactory) {
        this.databaseDriverFactory = checkNotNull(databaseDriverFactory);
        this.settingsService = checkNotNull(settingsService);
        this.driverClassNameResolver = checkNotNull(driverClassNameResolver);
        this.databaseDriverService = checkNotNull(databaseDriverService);
        this.isolatedClassLoaderFactory = checkNotNull(isolatedClassLoaderFactory);
    }

    public ValidationStatus validate(Path driverPath) {
        checkNotNull(driverPath, "Must provide a driverPath");

        ValidationStatus status = new ValidationStatus();

        if (!Files.isRegularFile(driverPath)) {
            status.addError(MessageFormat.format("Driver must be a file: {0}", driverPath));
            return status;
        }

        // The class loader is closed when the block ends, including on early return; an
        // IOException from opening or closing it becomes an error in the status instead of
        // propagating.
        try (URLClassLoader classLoader = isolatedClassLoaderFactory.create(driverPath)) {
            validateContainsSupportedDriver(classLoader, status);
            if (status.isError()) {
                return status;
            }

            // With no driver installed yet, the supported-driver check is all that applies, so the
            // settings are never read.
            Optional<File> currentDriverFile = getCurrentDriverFile();
            if (!currentDriverFile.isPresent()) {
                // no existing driver, no further validation
                return status;
            }

            ExternalDatabaseSettings settings = settingsService.retrieve();
            // With the internal database in use there is no JDBC URL to match, so the settings
            // check is skipped.
            if (settings.isExternalDatabaseInUse()) {
                validateContainsDriverCompatibleWithSettings(classLoader, status, settings);
            }
            if (status.isError()) {
                return status;
            }
        } catch (IOException e) {
            status.addError("An unexpected error occurred when accessing the driver file.", e);
        }
        return status;
    }

    public boolean containsDriverCompatibleWithSettings(Path driverPath) {
        checkNotNull(driverPath, "Must provide a driverPath");
        // The body runs through CheckedExecutor.call, letting the lambda throw the IOException
        // from creating or closing the class loader.
        return CheckedExecutor.call(() -> {
            ValidationStatus status = new ValidationStatus();

            try (URLClassLoader classLoader = isolatedClassLoaderFactory.create(driverPath)) {
                ExternalDatabaseSettings settings = settingsService.retrieve();
                // False when no external database is configured, even if the jar holds a supported
                // driver.
                if (!settings.isExternalDatabaseInUse()) {
                    return false;
                }
                validateContainsDriverCompatibleWithSettings(classLoader, status, settings);
                return !status.isError();
            }
        });
    }

    private void validateContainsSupportedDriver(ClassLoader classLoader, ValidationStatus status) {
        Collection<String> supportedDriverClasses = driverClassNameResolver.getSupportedDriverClassNames();
        if (!containsAny(classLoader, supportedDriverClasses)) {
            status.addError(MessageFormat.format("No supported driver found in file. Supported drivers: {0}",
                    supportedDriverClasses.stream()
                            .sorted()
                            .map(c -> MessageFormat.format("\"{0}\"", c))
                            .collect(Collectors.joining(", "))));
        }
    }

    private void validateContainsDriverCompatibleWithSettings(URLClassLoader classLoader, ValidationStatus status,
            ExternalDatabaseSettings settings) {
        URI jdbcUri = settings.getLocation().get();
        // An unknown URL prefix makes the resolver throw IllegalArgumentException, which
        // validate's IOException handler does not catch.
        List<String> driverClassNames = driverClassNameResolver.fromJdbcUrl(jdbcUri.toString());
        // One loadable candidate is enough; the error lists all candidate class names and the URL.
        if (!driverClassNames.stream()
                .anyMatch(driverClassName -> databaseDriverFactory.canLoadDriver(driverClassName, classLoader))) {
            status.addError(MessageFormat.format("Missing driver of type(s) {0} for JDBC URL {1}.", driverClassNames,
                    jdbcUri));
        }
    }

    private boolean containsAny(ClassLoader classLoader, Collection<String> acceptedDrivers) {
        // True as soon as any supported class loads; an empty collection gives false.
        return acceptedDrivers.stream().anyMatch(
                driverClassName -> databaseDriverFactory.canLoadDriver(driverClassName, classLoader));

    }

    private Optional<File> getCurrentDriverFile() {
        return databaseDriverService.get().getDatabaseDriverFile();
    }

}
