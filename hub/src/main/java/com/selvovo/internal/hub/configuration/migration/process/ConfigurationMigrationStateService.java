/*
 * Decides whether configuration migration must be scheduled for the running hub version. A state
 * built from the current HubVersion is compared with the state last stored by
 * ConfigurationMigrationStateStorageService, and the answer is cached on first read.
 * configurationMigrationScheduled stores the current state and sets the cached answer to false. A
 * read-write lock guards the cached flag, and ConfigurationMigrationCacheAspect clears the status
 * provider's cache after configurationMigrationScheduled runs.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.configuration.migration.ConfigurationMigrationState;
import com.selvovo.hub.configuration.migration.ConfigurationMigrationStateStorageService;
import com.selvovo.hub.version.HubVersion;

import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConfigurationMigrationStateService {
    private final ConfigurationMigrationStateStorageService configurationMigrationStateStorageService;
    /**
     * Built once from the version at construction; equality with the stored state decides whether
     * migration is required.
     */
    private final ConfigurationMigrationState currentConfigurationMigrationState;
    private final Lock readLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Empty means storage has not been consulted yet; once set, it answers without a storage call.
     */
    private Optional<Boolean> isScheduledConfigurationMigrationRequired = Optional.empty();

    @Inject
    ConfigurationMigrationStateService(HubVersion hubVersion,
            ConfigurationMigrationStateStorageService configurationMigrationStateStorageService) {
        this.configurationMigrationStateStorageService = configurationMigrationStateStorageService;
        currentConfigurationMigrationState = new ConfigurationMigrationState(hubVersion.getVersion());

        ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        readLock = readWriteLock.readLock();
        writeLock = readWriteLock.writeLock();
    }

    boolean isScheduledConfigurationMigrationRequired() {
        // The cached value is populated from storage on first use
        readLock.lock();
        try {
            if (!isScheduledConfigurationMigrationRequired.isPresent()) {
                isScheduledConfigurationMigrationRequired = Optional.of(getIsMigrationRequiredFromStorageService());
            }
            // The optional is always populated by the block above
            return isScheduledConfigurationMigrationRequired.get().booleanValue();
        } finally {
            readLock.unlock();
        }
    }

    public void configurationMigrationScheduled() {
        writeLock.lock();
        try {
            // The state is stored before the flag is changed; if store throws, the cached value
            // stays as it was and the finally block still releases the lock.
            configurationMigrationStateStorageService.store(currentConfigurationMigrationState);
            // The current state has just been stored, so no further migration is required
            isScheduledConfigurationMigrationRequired = Optional.of(false);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Example: no stored state gives true; a stored state equal to the current one gives false; a
     * state stored under a different version gives true.
     */
    private boolean getIsMigrationRequiredFromStorageService() {
        return !configurationMigrationStateStorageService.retrieve()
                .filter(currentConfigurationMigrationState::equals)
                .isPresent();
    }
}
