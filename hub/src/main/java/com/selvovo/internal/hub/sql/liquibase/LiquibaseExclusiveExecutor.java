package com.selvovo.internal.hub.sql.liquibase;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.util.concurrent.Callable;

/**
 * {@link #instance()}.{@link #run(CheckedExecutor.ThrowingRunnable)} allows running a block of code that uses
 * Liquibase exclusively (i.e. other code can not run these blocks concurrently in the JVM).
 */
public class LiquibaseExclusiveExecutor {
    private static final LiquibaseExclusiveExecutor instance = new LiquibaseExclusiveExecutor();

    public static LiquibaseExclusiveExecutor instance() {
        return instance;
    }

    // makes sure Liquibase is only run in one thread at a time
    private final Object lock = new Object();

    static {
        // Runs when this class is first loaded; the initializer itself takes this executor's lock.
        LiquibaseServiceLocatorInitializer.getInstance().initialize();
    }

    public void run(CheckedExecutor.ThrowingRunnable command) {
        Preconditions.checkNotNull(command);
        // One lock for every block, so run and call exclude each other as well.
        synchronized (lock) {
            CheckedExecutor.run(command);
        }
    }

    public <V> V call(Callable<V> callable) {
        Preconditions.checkNotNull(callable);
        synchronized (lock) {
            return CheckedExecutor.call(callable);
        }
    }

    private LiquibaseExclusiveExecutor() {
    }
}
