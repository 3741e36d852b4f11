/*
 * Compares a wanted JamaRepositoryVersion with the API version stored in the current repository
 * state under JamaRetrieveRepositoryStateOperation.API_VERSION.
 */
package com.selvovo.connector.jama.condition;

import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.jama.repository.JamaRepositoryVersion;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;

public class JamaVersionMatcher {
    private final RepositoryStateProvider provider;

    public JamaVersionMatcher (RepositoryStateProvider provider) {
        this.provider = provider;
    }

    public boolean matches(JamaRepositoryVersion version) {
        // equals is called on the argument, so a null stored version gives false.
        return version.equals(getVersion());
    }

    private JamaRepositoryVersion getVersion() {
        return provider.get().get(JamaRetrieveRepositoryStateOperation.API_VERSION);
    }
}
