/*
 * Abstract unit of configuration work that is committed or rolled back and carries optional
 * metadata. Subclasses also decide how a configuration delta is prepared before it is stored.
 */
package com.selvovo.hub.configuration.transaction;

import com.selvovo.hub.configuration.spi.ConfigurationDelta;

import java.util.Optional;

public abstract class ConfigurationTransaction {

	protected ConfigurationTransaction() {
	}

	public abstract void rollback();

	public abstract void commit();

	public abstract void setMetadata(ConfigurationTransactionMetadata metadata);

	public abstract Optional<ConfigurationTransactionMetadata> getMetadata();

	public abstract void prepareConfigurationDeltaForStorage(ConfigurationDelta delta);

}
