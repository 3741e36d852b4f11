package com.selvovo.hub.process;

import java.util.Optional;

/**
 * Allows other components to migrate ScheduledProcess data.
 */
public interface ScheduledProcessDataMigrator<T> {

    /**
     * Test whether a class is supported by migration (therefore will be
     * returned to migrate)
     * 
     * @param dataClass
     *            -- the class in question
     * @return true if this migration class supports the class provided
     */
    boolean supportsType(Class<?> dataClass);

    /**
     * return a migrated object, or Optional.empty() if no migration is
     * applicable.
     * 
     * @param data
     */
    Optional<T> migrate(T data);
}
