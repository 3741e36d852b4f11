/*
 * Holds the typed keys that the state operation writes the server version and identity endpoint
 * under, and that the metadata operation reads the version back from.
 */
package com.selvovo.connector.uipath.repository;

import com.selvovo.artifacts.spi.repository.RepositoryStateKey;

public class UiPathRepositoryStateKeys {

    public static final RepositoryStateKey<String> VERSION = RepositoryStateKey.createKey("version", String.class);

    public static final RepositoryStateKey<String> IDENTITY_ENDPOINT = RepositoryStateKey.createKey("identity-endpoint", String.class);

    private UiPathRepositoryStateKeys() {

    }
}
