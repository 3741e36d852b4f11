package com.selvovo.hub.sql.configuration;

import java.io.File;
import java.util.Optional;

/**
 * Manages the application's current JDBC driver JAR and a separate driver staged for a transfer
 * target.
 */
public interface DatabaseDriverService {

	/**
	 * Moves the specified source JDBC driver JAR file into place as the driver
	 * for this application.
	 * 
	 * Requires that this application does not have its current driver open.
	 */
	void replaceDatabaseDriver(String sourceFileName, boolean shouldValidate);

	/**
	 * Deletes any files associated with this database driver.
	 */
	void delete();

	/**
	 * Obtains a {@link File} that represents the current database driver.
	 */
	Optional<File> getDatabaseDriverFile();

	/**
	 * Obtains a {@link File} that represents a database target's driver.
	 */
	Optional<File> getTargetDatabaseDriverFile();

	/**
	 * Deletes the database target's driver file if one exists.
	 */
	void deleteTargetDatabaseDriverFile();

	/**
	 * Updates the database driver to match the target specified in settings and then attempts to obtain a {@link File}
	 * representing the JAR file of the driver.
	 * 
	 * @see ExternalDatabaseSettingsService#retrieveTransferTarget()
	 */
	Optional<File> updateAndGetDatabaseDriverFile();

	/**
	 * Returns whether or not a database driver is currently present.
	 */
	boolean isDatabaseDriverPresent();

}
