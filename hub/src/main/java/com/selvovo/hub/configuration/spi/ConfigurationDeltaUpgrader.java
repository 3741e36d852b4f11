package com.selvovo.hub.configuration.spi;

/**
 * Responsible for upgrading one version of serialized {@link ConfigurationDelta configuration deltas}
 * to another version
 */
public interface ConfigurationDeltaUpgrader {

	/**
	 * Update the serialized configuration delta to be specific to the Hub's current configuration version.
	 * If the serialized configuration delta does not require upgrading, it will be returned as-is.
	 */
	String upgradeConfigurationDelta(ConfigurationVersion current, String serializedDelta);
}
