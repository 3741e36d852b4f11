/*
 * Contract that lets a helper write a typed value into artifact schema scope state.
 */
package com.selvovo.connector.qasymphony.qtestmanager.repository;

import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateKey;

public interface QaSymphonyCacheOperation {
	public <T> void storeData(ArtifactSchemaScopeStateKey<T> key, T object);
}
