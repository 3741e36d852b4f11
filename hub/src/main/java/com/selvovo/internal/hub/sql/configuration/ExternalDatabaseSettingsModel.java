package com.selvovo.internal.hub.sql.configuration;

import com.selvovo.artifacts.types.Duration;

import lombok.Data;
import lombok.experimental.Accessors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Used for storage and retrieval of external database settings as JSON.
 */
@Data
@Accessors(fluent = true, chain = true)
public class ExternalDatabaseSettingsModel {
	/**
	 * Every field may be absent from the JSON; password becomes null once moved to the credentials
	 * store.
	 */
	@Nullable
	String url;
	@Nullable
	String username;
	@Nullable
	String password;
	@Nullable
	Duration databaseBackoffInterval;
	@Nullable
	Long maximumPoolSize;
	@Nullable
	Long connectionTimeout;
	@Nullable
	Long validationTimeout;
}
