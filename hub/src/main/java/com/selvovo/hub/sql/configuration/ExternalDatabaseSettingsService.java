package com.selvovo.hub.sql.configuration;

import com.selvovo.hub.storage.exceptions.InaccessibleDatabaseConnectionSettingsException;

import java.util.Optional;

public interface ExternalDatabaseSettingsService {

	/**
	 * File name of the active settings in the configuration directory.
	 */
	public final static String EXTERNAL_DATABASE_CONFIG_FILENAME = "tasktop-db.json";

	/**
	 * File name of the staged automatic-transfer target; its presence makes retrieveTransferTarget
	 * return a value.
	 */
	public final static String EXTERNAL_DATABASE_TRANSFER_TARGET_CONFIG_FILENAME = "tasktop-target-db.json";

	/**
	 * Returns information about the database that is described in the configuration directory.
	 */
	ExternalDatabaseSettings retrieve();

	/**
	 * Returns the target settings for the next automatic transfer. These settings are used only if valid and a valid
	 * database driver is supplied.
	 */
	Optional<ExternalDatabaseSettings> retrieveTransferTarget();

	/**
	 * Deletes all information about the transfer target, if it exists.
	 */
	void deleteTransferTarget();

	/**
	 * Stores the provided database settings, making no assumptions about what information is contained in the provided
	 * settings.
	 */
	void store(ExternalDatabaseSettings externalDatabaseSettings, Runnable postTransferEventHandler);

	/**
	 * Validates that all currently stored database connection settings are in a configuration that allows the
	 * application to initiate a connection to the database. Does not do any additional validation.
	 * 
	 * @throws InaccessibleDatabaseConnectionSettingsException
	 *             If the currently stored database connection settings do not allow the application to connect to the
	 *             database.
	 */
	void validateConfiguredSettingsAreAccessible() throws InaccessibleDatabaseConnectionSettingsException;
}
