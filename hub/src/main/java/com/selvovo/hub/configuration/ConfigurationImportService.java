package com.selvovo.hub.configuration;

/**
 * Service that manages the import and activation of configuration
 */
public interface ConfigurationImportService {


	/**
	 * Applies a provided configuration import, dropping any existing configuration data in favor of the provided
	 * configuration data. Upon successful import, the new configuration can be assumed to be the active state.
	 *
	 * @param configuration
	 *            to import
	 */
	public void importConfiguration(String configuration);

}
