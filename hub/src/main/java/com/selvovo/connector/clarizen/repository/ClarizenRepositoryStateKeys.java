/*
 * Declares the typed repository-state key under which the Clarizen app location string is stored.
 */
package com.selvovo.connector.clarizen.repository;

import com.selvovo.artifacts.spi.repository.RepositoryStateKey;

public class ClarizenRepositoryStateKeys {

	private ClarizenRepositoryStateKeys() {
	}

	public static RepositoryStateKey<String> APP_LOCATION = RepositoryStateKey.createStringKey("appLocation");
}
