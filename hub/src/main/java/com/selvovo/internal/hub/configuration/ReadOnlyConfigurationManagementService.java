/*
 * Serves one fixed configuration and rejects every write. The constructor keeps the result of
 * calling immutableCopy() on the given configuration. loadConfiguration then returns that same
 * object on every call.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.Configuration;

public class ReadOnlyConfigurationManagementService extends AbstractConfigurationManagementService {

	private final Configuration configuration;

	public ReadOnlyConfigurationManagementService(ConfigurationTypeService configurationTypes, ConfigurationIntegrityConstraints integrityConstraints, Configuration configuration) {
		super(configurationTypes, integrityConstraints);
		this.configuration = Preconditions.checkNotNull(configuration).immutableCopy();
	}

	@Override
	protected Configuration loadConfiguration() {
		return configuration;
	}

	@Override
	void write(Runnable acquireWriteLock, Runnable releaseWriteLock, WriteOperation operation) {
		// Throws before running either lock callback, so a rejected write takes no lock and needs
		// no release.
		throw new UnsupportedOperationException("This configuration is read-only");
	}

	

	
}
