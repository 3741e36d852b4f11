/*
 * Manages the JDBC driver jar kept in the directory named by the drivers.directory system
 * property. A new driver is first copied to a replacement file, and updateAndGetDatabaseDriverFile
 * later moves that file over the active one, so a replacement takes effect the next time the
 * active file is requested. Both paths are resolved lazily, and the directory is created when a
 * path is first needed. The target driver jar for database transfer is looked up through the file
 * retriever instead.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.lifecycle.RestartService;
import com.selvovo.hub.sql.configuration.DatabaseDriverFileRetriever;
import com.selvovo.hub.sql.configuration.DatabaseDriverService;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultDatabaseDriverService implements DatabaseDriverService {

    private static final SystemPropertyKey<File> DRIVERS_DIRECTORY = SystemPropertyKey.<File> fileProperty("drivers.directory");

    /**
     * Static, so copies and lookups are serialized across every instance of this service.
     */
    private static final Object lock = new Object();

    /**
     * Name of the active driver jar inside the drivers directory.
     */
    static final String DATABASE_DRIVER_JAR = "database-driver.jar";

    public static final String DATABASE_TRANSFER_TARGET_DRIVER_JAR = "target-database-driver.jar";

    /**
     * Name of the pending driver jar; it is moved over the active jar on the next update.
     */
    static final String REPLACEMENT_DATABASE_DRIVER_JAR = "database-driver-update.jar";

    private final ExternalDatabaseDriverValidator driverValidator;

    /**
     * Resolved on first use by getDriverFile and reused afterwards.
     */
    @Nullable
    private File driver;

    @Nullable
    private File replacementDriver;

    private final RestartService restartService;

    private final SystemProperties systemProperties;

    private final DatabaseDriverFileRetriever databaseDriverFileRetriever;

    @Inject
    public DefaultDatabaseDriverService(ExternalDatabaseDriverValidator driverValidator,
                                        RestartService lifecycle,
                                        SystemProperties systemProperties,
                                        DatabaseDriverFileRetriever databaseDriverFileRetriever) {
        this.driverValidator = Preconditions.checkNotNull(driverValidator);
        restartService = Preconditions.checkNotNull(lifecycle);
        this.systemProperties = Preconditions.checkNotNull(systemProperties);
        this.databaseDriverFileRetriever = databaseDriverFileRetriever;
    }

    /**
     * Resolves the name through the retriever, optionally validates the jar, copies it to the
     * replacement file and optionally restarts. With validateAndRestart false, the jar is staged
     * unvalidated and no restart happens.
     */
    @Override
    public void replaceDatabaseDriver(String filename, boolean validateAndRestart) {
        Preconditions.checkNotNull(filename, "Must provide a filename");
        CheckedExecutor.run(() -> {
            final Path newDriverFile;
            try {
                newDriverFile = databaseDriverFileRetriever.retrieveFile(filename);
            } catch (IllegalArgumentException iae) {
                final ValidationStatus status = new ValidationStatus();
                status.addError("Unable to find specified file", iae);
                throw new ValidationException(status);
            }

            if (validateAndRestart) {
                final ValidationStatus status = driverValidator.validate(newDriverFile);
                if (status.isError()) {
                    throw new ValidationException(status);
                }
            }

            // The active driver file is left untouched here; only the replacement file is
            // overwritten.
            copyDatabaseDriverToReplacementDriverFile(newDriverFile.toFile());
            if (validateAndRestart) {
                restartHub();
            }
        });
    }

    /**
     * REPLACE_EXISTING lets a later upload overwrite a replacement that has not been promoted yet.
     */
    private void copyDatabaseDriverToReplacementDriverFile(File driver) throws IOException {
        synchronized (lock) {
            Files.copy(driver.toPath(), getReplacementDriverFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void restartHub() {
        // Checks the active driver path rather than the replacement; the restart is skipped when
        // the validator finds no compatible driver there.
        if (driverValidator.containsDriverCompatibleWithSettings(getDriverFile().toPath())) {
            restartService.restart(Optional.empty());
        }
    }

    /**
     * Deletes only the active driver jar; a pending replacement file stays in place.
     */
    @Override
    public void delete() {
        CheckedExecutor.run(() -> {
            final Optional<File> currentDriver = getDatabaseDriverFile();
            if (currentDriver.isPresent()) {
                Files.deleteIfExists(currentDriver.get().toPath());
            }
        });
    }

    /**
     * Deletes the transfer target jar if the retriever resolves it and the file exists.
     */
    @Override
    public void deleteTargetDatabaseDriverFile() {
        CheckedExecutor.run(() -> {
            final Optional<File> targetDriver = getTargetDatabaseDriverFile();
            if (targetDriver.isPresent()) {
                Files.deleteIfExists(targetDriver.get().toPath());
            }
        });
    }

    /**
     * Promotes a pending replacement by moving it over the active jar, then reports the active
     * jar, which is empty when neither file exists.
     */
    @Override
    public Optional<File> updateAndGetDatabaseDriverFile() {
        if (getReplacementDriverFile().exists()) {
            CheckedExecutor.run(() -> Files.move(getReplacementDriverFile().toPath(), getDriverFile().toPath(), StandardCopyOption.REPLACE_EXISTING));
        }
        return getDatabaseDriverFile();
    }

    @Override
    public Optional<File> getDatabaseDriverFile() {
        synchronized (lock) {
            // Empty when the active jar has not been written yet.
            return Optional.of(getDriverFile()).filter(File::exists);
        }
    }

    @Override
    public Optional<File> getTargetDatabaseDriverFile() {
        // A name the retriever rejects is treated the same as a missing file.
        try {
            return Optional.of(databaseDriverFileRetriever.retrieveFile(DATABASE_TRANSFER_TARGET_DRIVER_JAR))
                .map(Path::toFile)
                .filter(File::exists);
        } catch (IllegalArgumentException iae) {
            return Optional.empty();
        }
    }

    /**
     * Lazily builds the path once; the file itself need not exist.
     */
    private File getDriverFile() {
        if (driver == null) {
            driver = initializeDriver(DATABASE_DRIVER_JAR);
        }
        return Preconditions.checkNotNull(driver);
    }

    private File getReplacementDriverFile() {
        if (replacementDriver == null) {
            replacementDriver = initializeDriver(REPLACEMENT_DATABASE_DRIVER_JAR);
        }
        return Preconditions.checkNotNull(replacementDriver);
    }

	/**
	 * mkdirs' result is ignored because the isDirectory check covers both an existing and a newly
	 * created directory.
	 */
	private File initializeDriver(String filename) {
		File driversDirectory = systemProperties.getPropertyChecked(DRIVERS_DIRECTORY);
		driversDirectory.mkdirs();
        Preconditions.checkState(driversDirectory.isDirectory(),
				"System property %s is invalid; %s is not a directory or could not be created", DRIVERS_DIRECTORY,
				driversDirectory.getAbsolutePath());
		return new File(driversDirectory, filename);
	}

    /**
     * True when a staged replacement exists even if no active jar exists yet.
     */
    @Override
    public boolean isDatabaseDriverPresent() {
        return getDriverFile().exists() || getReplacementDriverFile().exists();
    }
}
