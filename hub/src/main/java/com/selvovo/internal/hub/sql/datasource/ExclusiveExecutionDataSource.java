package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.datasource.DelegatingConnection;
import com.selvovo.hub.sql.datasource.DelegatingDataSource;
import com.selvovo.internal.hub.sql.DefaultDatabaseExecutorService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import javax.sql.DataSource;

/**
 * A {@link DelegatingDataSource} that provides exclusive access to the underlying database using the given
 * {@link DefaultDatabaseExecutorService} to manage this exclusivity.
 */
public class ExclusiveExecutionDataSource extends DelegatingDataSource {

    private static class ExclusiveConnection extends DelegatingConnection {
        private final Lock lock;
        /**
         * Guards against unlocking twice, since close may be called more than once.
         */
        private final AtomicBoolean released = new AtomicBoolean();

        public ExclusiveConnection(Connection connection, Lock lock) {
            super(connection);
            this.lock = Preconditions.checkNotNull(lock);
        }

        @Override
        public void close() throws SQLException {
            // The lock is released even if closing the underlying connection fails.
            try {
                super.close();
            } finally {
                if (released.compareAndSet(false, true)) {
                    lock.unlock();
                }
            }
        }

    }

    private final DefaultDatabaseExecutorService databaseExecutorService;

    public ExclusiveExecutionDataSource(DataSource dataSource, DefaultDatabaseExecutorService databaseExecutorService) {
        super(dataSource);
        this.databaseExecutorService = Preconditions.checkNotNull(databaseExecutorService);
    }

    /**
     * Provides a wrap of the delegate's connection that ensures that exclusive read access is held while this
     * connection is in use. When the connection is closed/released, then the read lock will be released.
     */
    @Override
    public Connection getConnection() throws SQLException {
        // The connection is obtained before the lock is taken. If the lock call throws, this
        // connection is not closed.
        Connection connection = getDelegate().getConnection();
        Lock readLock = databaseExecutorService.lockForRead();
        return new ExclusiveConnection(connection, readLock);
    }

}
