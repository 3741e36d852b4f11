/*
 * Reads and writes the external database settings as pretty-printed UTF-8 JSON in the files found
 * by the file provider. retrieve reads the main settings file on the database executor and caches
 * the result. store writes or deletes that file and clears the whole cache, so the next retrieve
 * reads the file again. The target settings file is read and deleted through separate methods that
 * bypass both the cache and the executor. JSON that cannot be parsed is logged and treated as
 * absent settings.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.DatabaseExecutorService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * Storage/retrieval service for the JSON-serialized database settings.
 */
@Component
@RefreshOnApplicationRestart
@CacheConfig(cacheNames = ExternalDatabaseSettingsCacheConfiguration.CACHE_NAME)
class ExternalDatabaseSettingsStorageService {
	private static final Logger LOGGER = LoggerFactory.getLogger(ExternalDatabaseSettingsStorageService.class);

	private final ExternalDatabaseSettingsFileProvider fileProvider;
	private final Gson gson;
	private final DatabaseExecutorService executorService;

	@Inject
	public ExternalDatabaseSettingsStorageService(ExternalDatabaseSettingsFileProvider fileProvider, DatabaseExecutorService executorService) {
		this.fileProvider = Preconditions.checkNotNull(fileProvider);
		this.executorService = Preconditions.checkNotNull(executorService);
		// HTML escaping is off, so characters such as '=' and '&' in JDBC URLs are written
		// literally instead of as unicode escapes.
		this.gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
	}

	/**
	 * The result is cached until store runs, so changes made to the file by other means are not
	 * seen until the cache is cleared.
	 */
	@Cacheable
	public Optional<ExternalDatabaseSettingsModel> retrieve() {
		return executorService.execute(() -> {
			try {
				return readSettings();
			} catch (JsonParseException e) {
				LOGGER.error("An error occurred when reading the external database settings from tasktop-db.json", e);
				return Optional.empty();
			}
		});
	}

	public Optional<ExternalDatabaseSettingsModel> retrieveTarget() {
		// Read directly, not on the executor service
		try {
			return readTargetSettings();
		} catch (JsonParseException e) {
			LOGGER.error("An error occurred when reading the target external database settings from tasktop-target-db.json", e);
			return Optional.empty();
		}
	}

	/**
	 * Does nothing when no configuration directory is set or the target file is already gone; IO
	 * failures are handed to CheckedExecutor.
	 */
	public void deleteTarget() {
		CheckedExecutor.run(() -> {
			Optional<File> targetSettings = fileProvider.getTargetSettings();
			if (targetSettings.isPresent()) {
				Files.deleteIfExists(targetSettings.get().toPath());
			}
		});
	}

	Optional<ExternalDatabaseSettingsModel> readSettings() {
		return fileProvider.get().flatMap(this::readSettingsFile);
	}

	Optional<ExternalDatabaseSettingsModel> readTargetSettings() {
		return fileProvider.getTargetSettings().flatMap(this::readSettingsFile);
	}

	@CacheEvict(allEntries = true)
	public void store(ExternalDatabaseSettingsModel model, boolean isExternalDatabaseInUse) {
		writeSettings(model, isExternalDatabaseInUse);
	}

	/**
	 * Determine whether this storage service can store settings, i.e. whether the settings file exists and is
	 * writeable.
	 * 
	 * @return whether the file is writeable
	 */
	boolean canStore() {
		Optional<File> settingsFile = fileProvider.get();
		// Throws IllegalStateException when no configuration directory is set. A file that does
		// not exist yet makes canWrite return false.
		Preconditions.checkState(settingsFile.isPresent(), "Must provide a settingsFile.");
		return settingsFile.get().canWrite();
	}

	private void writeSettings(ExternalDatabaseSettingsModel model, boolean isConnectedDatabaseExternal) {
		Preconditions.checkNotNull(model, "Must provide settings.");
		Optional<File> settingsFile = fileProvider.get();
		Preconditions.checkState(settingsFile.isPresent(), "Must provide a settingsFile.");
		if (isConnectedDatabaseExternal) {
			CheckedExecutor.run(() -> writeSettings(settingsFile.get(), model));
		} else {
			CheckedExecutor.run(() -> Files.deleteIfExists(settingsFile.get().toPath()));
		}
	}

	private void writeSettings(File settingsFile, ExternalDatabaseSettingsModel model) throws IOException {
		// FileOutputStream creates the file or truncates an existing one, so the JSON replaces the
		// previous content instead of merging with it.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(settingsFile), Charsets.UTF_8)) {
			gson.toJson(model, writer);
		}
	}

	private Optional<ExternalDatabaseSettingsModel> readSettingsFile(File settingsFile) {
		// A missing file or a directory yields empty. An empty file makes Gson return null, which
		// also becomes empty.
		if (settingsFile.isFile()) {
			return CheckedExecutor.call(() -> {
				try (Reader reader = new InputStreamReader(new FileInputStream(settingsFile), Charsets.UTF_8)) {
					return Optional.ofNullable(gson.fromJson(reader, ExternalDatabaseSettingsModel.class));
				}
			});
		} else {
			return Optional.empty();
		}
	}
}
