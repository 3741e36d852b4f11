/*
 * Stores a MigrationState and reads it back as an Optional.
 */
package com.selvovo.hub.migration;

import java.util.Optional;

public interface MigrationStateStorageService {

    void store(MigrationState migrationState);

    Optional<MigrationState> retrieve();
}
