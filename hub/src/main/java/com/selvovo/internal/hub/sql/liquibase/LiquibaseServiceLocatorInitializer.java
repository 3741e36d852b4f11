/*
 * Process-wide singleton that asks Liquibase's current-scope service locator for the
 * implementations of a fixed set of service types, so that lookup is done up front. The lookup
 * happens on the first successful initialize call. The work runs under this class's own lock,
 * which guards the once-only flag, and inside the Liquibase exclusive executor, so it does not
 * overlap other Liquibase work that uses that executor.
 */
package com.selvovo.internal.hub.sql.liquibase;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeLogHistoryService;
import liquibase.database.Database;
import liquibase.datatype.LiquibaseDataType;
import liquibase.diff.DiffGenerator;
import liquibase.diff.compare.DatabaseObjectComparator;
import liquibase.diff.output.changelog.ChangeGenerator;
import liquibase.executor.Executor;
import liquibase.lockservice.LockService;
import liquibase.logging.Logger;
import liquibase.parser.ChangeLogParser;
import liquibase.parser.NamespaceDetails;
import liquibase.parser.SnapshotParser;
import liquibase.precondition.Precondition;
import liquibase.serializer.ChangeLogSerializer;
import liquibase.serializer.SnapshotSerializer;
import liquibase.servicelocator.ServiceLocator;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.sqlgenerator.SqlGenerator;
import liquibase.structure.DatabaseObject;

/**
 * Looks up the instances of all Liquibase service types once, while holding the Liquibase exclusive lock.
 */
public class LiquibaseServiceLocatorInitializer {
    private static final LiquibaseServiceLocatorInitializer instance = new LiquibaseServiceLocatorInitializer();

    public static LiquibaseServiceLocatorInitializer getInstance() {
        return instance;
    }

    private final Object lock = new Object();
    /**
     * Guarded by lock; stays false if the lookup throws, so a later call tries again.
     */
    private boolean initialized = false;
    /**
     * Immutable set of the Liquibase service interfaces whose implementations are looked up in
     * advance.
     */
    private final Set<Class<?>> classes =
            ImmutableSet.of(Change.class, ChangeLogHistoryService.class, Database.class, LiquibaseDataType.class,
                    DiffGenerator.class, DatabaseObjectComparator.class, ChangeGenerator.class, LockService.class,
                    ChangeLogParser.class, NamespaceDetails.class, SnapshotParser.class, Precondition.class,
                    ChangeLogSerializer.class, SnapshotSerializer.class, SnapshotGenerator.class, SqlGenerator.class,
                    DatabaseObject.class, Executor.class, Logger.class);

    public void initialize() {
        // make sure this is never called concurrently
        synchronized (lock) {
            // only do this once
            if (!initialized) {
                // LiquibaseExclusiveExecutor's static block also calls initialize, so this can run
                // while that class is still being initialized. It works because that class assigns
                // its instance field before its static block runs.
                LiquibaseExclusiveExecutor.instance().run(() -> {
                    ServiceLocator locator = Scope.getCurrentScope().getServiceLocator();
                    // The returned instances are discarded; only the lookup itself is needed.
                    classes.forEach(locator::findInstances);
                });
                initialized = true;
            }
        }
    }

    /**
     * Package-private, so code outside this package must go through getInstance.
     */
    LiquibaseServiceLocatorInitializer() {
    }
}
