/*
 * Keeps the in-memory configuration in step with storage and stamps it with a generation counter
 * that advances on each completed write and each reload. Writes run under the write lock, apply
 * the operation with integrity constraints, and roll back on a runtime exception. Only the
 * outermost nested write persists through the save preconditions, and it fires a change event
 * after the lock is released. Callers doing optimistic updates take a generation snapshot from
 * load, edit its mutable copy, and hand it back to saveAtomically, which refuses it if the
 * generation has moved on.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.configuration.ConfigurationStorageService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.exceptions.StaleConfigurationException;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationChangePrecondition;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;

/**
 * Default implementation of {@link ConfigurationManagementService}.
 *
 */
public class DefaultConfigurationManagementService extends AbstractConfigurationManagementService implements
        ConfigurationGenerationProvider {
    /**
     * Pairs a configuration with the generation number it was read at; the configuration must not
     * be null.
     */
    static class DefaultConfigurationGeneration implements ConfigurationGeneration {

        private final Configuration configuration;
        private final long generation;

        protected DefaultConfigurationGeneration(Configuration configuration, long generation) {
            super();
            this.configuration = Preconditions.checkNotNull(configuration);
            this.generation = generation;
        }

        @Override
        public long getGeneration() {
            return generation;
        }

        @Override
        public Configuration getConfiguration() {
            return configuration;
        }

    }

    private final ConfigurationStorageService configurationStorageService;

    private final ConfigurationChangeService configurationChangeService;

    private final ConfigurationSerializationService configurationSerializer;

    private final Set<ConfigurationChangePrecondition> savePreconditions;

    /**
     * Nesting depth of write calls; it is only changed after the write lock is taken, and a value
     * of 1 marks the outermost write.
     */
    private int writeOperationDepth;

    /**
     * Version number used for optimistic concurrency in saveAtomically; being atomic, it lets
     * getGeneration read it without taking the lock.
     */
    private final AtomicLong generation = new AtomicLong();

    private final ConfigurationTransactionAuditingServiceProvider configurationTransactionAuditingServiceProvider;

    public DefaultConfigurationManagementService(ConfigurationStorageService configurationStorageService,
            ConfigurationChangeService configurationChangeService, ConfigurationTypeService configurationTypes,
            ConfigurationSerializationService configurationSerializer,
            ConfigurationIntegrityConstraints integrityConstraints,
            Set<ConfigurationChangePrecondition> savePreconditions,
            ConfigurationTransactionAuditingServiceProvider configurationTransactionAuditingServiceProvider) {
        super(configurationTypes, integrityConstraints);
        this.configurationStorageService = Preconditions.checkNotNull(configurationStorageService);
        this.configurationChangeService = Preconditions.checkNotNull(configurationChangeService);
        this.configurationSerializer = Preconditions.checkNotNull(configurationSerializer);
        this.savePreconditions = ImmutableSet.copyOf(Preconditions.checkNotNull(savePreconditions));
        this.configurationTransactionAuditingServiceProvider = Preconditions
                .checkNotNull(configurationTransactionAuditingServiceProvider);
        // At least one save precondition is required; an empty set throws IllegalStateException,
        // and this is checked after the fields are assigned.
        Preconditions.checkState(!savePreconditions.isEmpty());
    }

    @Override
    void write(Runnable acquireWriteLock, Runnable releaseWriteLock, WriteOperation writeOperation) {
        boolean fireChangeEvent = false;
        acquireWriteLock.run();

        // Captured before the operation runs so a failing write can restore the prior state.
        final Configuration configurationCopy = getConfiguration();
        try {
            writeOperationDepth++;
            try {
                applyWriteWithConstraints(writeOperation);
                // Nested writes skip saving and the event, so the outermost call persists the
                // combined result once.
                if (writeOperationDepth == 1) {
                    saveConfigurationWithPreconditions(getConfiguration());
                    fireChangeEvent = true;
                }
            } catch (RuntimeException e) {
                // If we fail, put the configuration back
                setConfiguration(configurationCopy);
                throw e;
            } finally {
                --writeOperationDepth;
            }
            // Skipped when the write throws, so only writes that complete advance the generation;
            // each nested write advances it as well.
            generation.incrementAndGet();
        } finally {
            releaseWriteLock.run();
            // The event is fired after the lock is released, and only when the outermost save
            // succeeded.
            if (fireChangeEvent) {
                configurationChangeService.configurationChanged();
            }
        }
    }

    @Override
    void reloadConfiguration(Lock writeLock) {
        // Reload unconditionally.
        // First get the write lock as we know we need to make a modification when we reload.
        writeLock.lock();
        try {
            super.reloadConfiguration(writeLock);
            generation.incrementAndGet();
        } finally {
            writeLock.unlock();
            // Listeners are notified even if the reload threw, because this call sits in the
            // finally block.
            configurationChangeService.configurationChanged();
        }
    }

    @Override
    void configurationLoaded() {
        configurationChangeService.configurationChanged();
    }

    void saveAtomically(long generation, Configuration configuration) {
        Preconditions.checkNotNull(configuration);
        acquireWriteLock();
        // Example: load returned generation 5; if another write has since moved it to 6, the
        // compare-and-set from 5 fails and StaleConfigurationException is thrown; otherwise the
        // counter becomes 6 and the save proceeds.
        try {
            // trick to check we're the only one update
            if (!compareAndIncrementGeneration(generation)) {
                throw new StaleConfigurationException();
            }
            saveConfigurationWithPreconditions(configuration.immutableCopy());
        } finally {
            releaseWriteLock();
        }
    }

    private void saveConfigurationWithPreconditions(Configuration configuration) {
        checkSavePreconditions();
        configurationStorageService.update(configurationSerializer.serialize(configuration));
    }

    void checkSavePreconditions() {
        // A precondition blocks a save by throwing; because they run before serialization, a
        // throwing one leaves storage untouched.
        savePreconditions.forEach(ConfigurationChangePrecondition::test);
    }

    @Override
    protected Configuration loadConfiguration() {
        return configurationSerializer.deserialize(configurationStorageService.retrieve());
    }

    ConfigurationTransactionAuditingService createTransactionScopedConfigurationManagementService() {
        return configurationTransactionAuditingServiceProvider.create();
    }

    long getGeneration() {
        return generation.get();
    }

    boolean compareAndIncrementGeneration(long generation) {
        return this.generation.compareAndSet(generation, generation + 1L);
    }

    ConfigurationGeneration getConfigurationGeneration() {
        return read(new ReadOperation<ConfigurationGeneration>() {

            @Override
            public ConfigurationGeneration perform(Configuration configuration) {
                // A mutable copy is handed out so callers can edit it without touching the held
                // configuration, and it is paired with the generation current at that read.
                return new DefaultConfigurationGeneration(configuration.mutableCopy(), generation.get());
            }
        });
    }

    @Override
    public ConfigurationGeneration reload() {
        reloadConfiguration();
        // race condition if another reload then load is done but we don't really care
        return load();
    }

    @Override
    public ConfigurationGeneration load() {
        // Load a generation atomically with the configuration
        return getConfigurationGeneration();
    }
}
