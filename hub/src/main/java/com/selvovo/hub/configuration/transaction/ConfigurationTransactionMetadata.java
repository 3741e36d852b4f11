/*
 * Immutable holder for an optional configuration import id attached to a transaction. A null id
 * passed in is returned as an empty Optional.
 */
package com.selvovo.hub.configuration.transaction;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ConfigurationTransactionMetadata {
	@Nullable
	private final String configurationImportId;

	public Optional<String> getConfigurationImportId() {
		return Optional.ofNullable(configurationImportId);
	}

	public ConfigurationTransactionMetadata(@Nullable String configurationImportId) {
		this.configurationImportId = configurationImportId;
	}
}
