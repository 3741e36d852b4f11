/*
 * Persists, reads back and removes the saved migration pause state.
 */
package com.selvovo.hub.migration;

import java.util.Optional;

public interface MigrationPauseStateStorageService {

    void store(MigrationState migrationState);

    Optional<MigrationState> retrieve();

    void delete();
}
