/*
 * Holds one configuration generation for a transaction and applies writes to it under lock
 * callbacks supplied by the caller. Any write, whether it succeeds or not, marks the service as
 * changed. Once changed, the service refuses to reload. A reload fetches a fresh generation from
 * the provider and swaps it in under the given lock. storeConfigurationChanges ignores its
 * metadata and does nothing.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionMetadata;

import java.util.Optional;
import java.util.concurrent.locks.Lock;

import lombok.NonNull;

/**
 * Provides a transaction-scoped configuration management service.
 * The initial value of the configuration is the generation loaded when this service is created.
 */
class TransactionScopedConfigurationManagementService extends AbstractConfigurationManagementService {

	private ConfigurationGeneration configurationGeneration;
	/**
	 * Nothing in this class clears this flag once it is set, so after the first write every reload
	 * attempt fails with IllegalStateException.
	 */
	private boolean configurationChanged = false;
	private final ConfigurationGenerationProvider configurationGenerationProvider;

	TransactionScopedConfigurationManagementService(ConfigurationTypeService configurationTypes,
			ConfigurationIntegrityConstraints integrityConstraints, ConfigurationGenerationProvider configurationGenerationProvider) {
		super(configurationTypes, integrityConstraints);
		this.configurationGenerationProvider = Preconditions.checkNotNull(configurationGenerationProvider);
		this.configurationGeneration = configurationGenerationProvider.load();
	}

	@Override
	protected Configuration loadConfiguration() {
		return configurationGeneration.getConfiguration();
	}

	@Override
	void write(@NonNull Runnable acquireWriteLock, @NonNull Runnable releaseWriteLock, @NonNull WriteOperation operation) {
		acquireWriteLock.run();
		try {
			applyWriteWithConstraints(operation);
		} finally {
			configurationChanged = true; // pessimistic setting, also set when the write fails
			releaseWriteLock.run();
		}
	}

	boolean configurationChanged() {
		return configurationChanged;
	}
	
	long getGeneration() {
		return configurationGeneration.getGeneration();
	}

	void storeConfigurationChanges(Optional<ConfigurationTransactionMetadata> opt_metadata) {
		// no-op
	}

	
	@Override
	void reloadConfiguration(Lock writeLock) {
		Preconditions.checkState(!configurationChanged, "Cannot reload configuration since it has already been changed in this transaction");
		// The new generation is fetched before the lock is taken, so the provider call runs
		// outside the lock. If the call throws, the old generation stays in place.
		ConfigurationGeneration newGeneration = configurationGenerationProvider.reload();
		writeLock.lock();
		try {
			// Assigned before the base reload runs, so a loadConfiguration call made during that
			// reload returns the new generation's configuration.
			this.configurationGeneration = newGeneration;
			super.reloadConfiguration(writeLock);
		} finally {
			writeLock.unlock();
		}
	}

	
}
