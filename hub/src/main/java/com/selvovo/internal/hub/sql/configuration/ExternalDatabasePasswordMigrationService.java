/*
 * Moves the external database password out of the JSON settings file and into the credentials
 * store when the application starts. initialize reads the settings through the storage service and
 * does nothing when there are no settings or no password. It migrates only when the settings file
 * is writable, and otherwise just logs. Migration stores the password first, then clears it from
 * the model and rewrites the file, so the password is never missing from both places at once.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.lifecycle.ApplicationServiceLifecycle;
import com.selvovo.hub.security.Credentials;
import com.selvovo.hub.security.CredentialsStorageService;

import java.util.function.Predicate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Application-startup service that handles migration of database credentials from tasktop-db.json to the new
 * credentials store, if possible.
 */
@Component
class ExternalDatabasePasswordMigrationService implements ApplicationServiceLifecycle {
	private final ExternalDatabaseSettingsStorageService storageService;
	private final CredentialsStorageService credentialsStorage;
	private final Logger logger;

	@Inject
	ExternalDatabasePasswordMigrationService(ExternalDatabaseSettingsStorageService storageService,
			CredentialsStorageService credentialsStorage) {
		this(storageService, credentialsStorage, LoggerFactory.getLogger(ExternalDatabasePasswordMigrationService.class));
	}

	ExternalDatabasePasswordMigrationService(ExternalDatabaseSettingsStorageService storageService,
			CredentialsStorageService credentialsStorage, Logger logger) {
		this.storageService = Preconditions.checkNotNull(storageService);
		this.credentialsStorage = Preconditions.checkNotNull(credentialsStorage);
		this.logger = Preconditions.checkNotNull(logger);
	}

	@Override
	public void initialize() {
		// retrieve is empty when no configuration directory is set, so canStore, which throws
		// without one, is only reached once a directory was found.
		storageService.retrieve().filter(shouldMigratePassword()).ifPresent(settings -> {
			if (!storageService.canStore()) {
				logger.info("Database settings are not writeable. "
						+ "The database password was not migrated to the credentials store.");
			} else {
				migratePassword(settings);
			}
		});
	}

	private Predicate<ExternalDatabaseSettingsModel> shouldMigratePassword() {
		return settings -> settings.password != null;
	}

	private void migratePassword(ExternalDatabaseSettingsModel settings) {
		credentialsStorage.store("externalDatabaseConnection",
				Credentials.createCredentials(Preconditions.checkNotNull(settings.password)));
		settings.password = null;
		// Passing true keeps the file and rewrites it without the password; false would delete the
		// settings file instead.
		CheckedExecutor.run(() -> storageService.store(settings, true));
	}
}
