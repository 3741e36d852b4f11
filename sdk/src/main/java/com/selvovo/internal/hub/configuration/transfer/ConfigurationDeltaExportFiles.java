package com.selvovo.internal.hub.configuration.transfer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.hub.configuration.transfer.ConfigurationDeltaExportModel;
import com.selvovo.hub.serialization.InstantIso8601TypeAdapter;

import java.time.Instant;

/**
 * The format of configuration export files: a zip with a single JSON entry holding a
 * {@link ConfigurationDeltaExportModel}, with instants written as ISO-8601 text.
 */
final class ConfigurationDeltaExportFiles {

	/**
	 * Readers look up the JSON by this name, so renaming it makes older export files unreadable.
	 */
	static final String ENTRY_NAME = "configuration-export.json";

	static Gson createGson() {
		// Only Instant gets an adapter, so the file format does not depend on the hub's
		// serialization configurators.
		return new GsonBuilder().registerTypeAdapter(Instant.class, new InstantIso8601TypeAdapter()).create();
	}

	private ConfigurationDeltaExportFiles() {
		// not instantiable
	}
}
