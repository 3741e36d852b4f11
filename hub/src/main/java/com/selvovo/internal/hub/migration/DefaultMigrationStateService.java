/*
 * Decides whether a migration is due by comparing the stored migration state with one built from
 * the running hub version. shouldPerformMigration returns true when nothing is stored or the
 * stored state differs. recordSuccessfulMigration stores the current state, so later checks return
 * false until the version changes.
 */
package com.selvovo.internal.hub.migration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.migration.MigrationState;
import com.selvovo.hub.migration.MigrationStateService;
import com.selvovo.hub.migration.MigrationStateStorageService;
import com.selvovo.hub.version.HubVersion;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultMigrationStateService implements MigrationStateService {

    private final HubVersion hubVersion;
    private final MigrationStateStorageService migrationStatePersistenceService;

    @Inject
    DefaultMigrationStateService(HubVersion hubVersion, MigrationStateStorageService migrationStatePersistenceService) {
        this.hubVersion = Preconditions.checkNotNull(hubVersion);
        this.migrationStatePersistenceService = Preconditions.checkNotNull(migrationStatePersistenceService);
    }

    @Override
    public void recordSuccessfulMigration() {
        migrationStatePersistenceService.store(currentMigrationState());
    }

    @Override
    public boolean shouldPerformMigration() {
        Optional<MigrationState> migrationState = migrationStatePersistenceService.retrieve();
        if (!migrationState.isPresent()) {
            return true;
        }
        // Relies on MigrationState equality, so a state stored by any other hub version compares
        // unequal and a migration is requested.
        return !migrationState.get().equals(currentMigrationState());
    }

    private MigrationState currentMigrationState() {
        return MigrationState.create(hubVersion.getVersion());
    }

}
