package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Provides access to the tasktop-db.json file.
 */
@Component
class ExternalDatabaseSettingsFileProvider {
	public static final SystemPropertyKey<String> EXTERNAL_DATABASE_CONFIG_DIRECTORY = SystemPropertyKey
			.stringProperty("database.configuration.directory");

	private final SystemProperties systemProperties;

	public ExternalDatabaseSettingsFileProvider(SystemProperties systemProperties) {
		this.systemProperties = Preconditions.checkNotNull(systemProperties);
	}

	/**
	 * Gets a File pointing to the tasktop-db.json file.
	 * 
	 * @return a File corresponding to the expected path, if available. Note that this path will not necessarily exist
	 *         yet!
	 */
	public Optional<File> get() {
		return getSettingsFile("tasktop-db.json");
	}

	public Optional<File> getTargetSettings() {
		return getSettingsFile("tasktop-target-db.json");
	}

	/**
	 * Empty when the directory property is not set; callers then have no settings file at all.
	 */
	private Optional<File> getSettingsFile(String fileName) {
		return systemProperties.getProperty(EXTERNAL_DATABASE_CONFIG_DIRECTORY)
				.map(path -> getSettingsFile(path, fileName));
	}

	/**
	 * Throws IllegalStateException if the configured path is not a directory, or if the file
	 * exists but is a directory or other non-file. A missing file is allowed and returned as is.
	 */
	private File getSettingsFile(String settingsPath, String fileName) {
		File settingsDirectory = new File(settingsPath);
		Preconditions.checkState(settingsDirectory.isDirectory(), "External database configuration directory is not a directory: %s",
				settingsDirectory.getAbsolutePath());

		File settingsFile = settingsFile(settingsDirectory, fileName);

		if (settingsFile.exists()) {
			Preconditions.checkState(settingsFile.isFile(), "External database configuration file is not a file: %s",
					settingsFile.getAbsolutePath());
		}
		return settingsFile;
	}

	// Falls back to the parent directory when the file is not in the configured directory
	private File settingsFile(File settingsDirectory, String fileName) {
		File file = new File(settingsDirectory, fileName);
		if (!file.exists()) {
			File fallbackFile = new File(settingsDirectory.getParentFile(), fileName);
			if (fallbackFile.exists()) {
				file = fallbackFile;
			}
		}
		return file;
	}
}
