/*
 * Collects values into JDBC batches on one prepared statement. A ValuePropagator writes each
 * accepted value into the statement and, if it returns true, the row is added to the batch. After
 * every maxBatchSize accepted values, flush executes the batch and, if requested, commits the
 * statement's connection. The owner must call flush once more at the end to send the remainder.
 * All statement work holds the shared SqlMonitor, so it never interleaves with result set reads
 * that take the same lock.
 */
package com.selvovo.hub.sql.stream;

import com.google.common.base.Preconditions;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.sql.PreparedStatement;
import java.util.function.Consumer;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts values from a ResultSet, and batch updates the specified destination.
 * 
 */
class BatchUpdater<T> implements Consumer<T> {
    private static final Logger sqlParametersLogger = LoggerFactory.getLogger("com.selvovo.sqlparameters");
    private static final int MAX_BATCH_SIZE = 1000;

    private final int maxBatchSize;
    private int batchSize;

    private final PreparedStatement statement;

    private final ValuePropagator<T> propagator;
    private final SqlMonitor monitor;
    private final boolean commitBatchesIndependently;

    BatchUpdater(SqlMonitor monitor, PreparedStatement statement, ValuePropagator<T> propagator,
            boolean commitBatchesIndependently, int maxBatchSize) {
        this.monitor = Preconditions.checkNotNull(monitor);
        this.statement = Preconditions.checkNotNull(statement);
        this.propagator = Preconditions.checkNotNull(propagator);
        this.maxBatchSize = maxBatchSize;
        this.commitBatchesIndependently = commitBatchesIndependently;
        // Only sizes from 2 to 999 pass; SqlPipeline passes 100.
        Preconditions.checkArgument(maxBatchSize > 1 && maxBatchSize < MAX_BATCH_SIZE);
    }

    @Override
    public void accept(@Nullable T t) {
        SqlCheckedExecutor.run(() -> {
            synchronized (monitor) {
                boolean add = propagator.propagate(statement, Preconditions.checkNotNull(t));
                if (add) {
                    statement.addBatch();
                    sqlParametersLogger.trace(statement.toString());
                }

                // This counts accepted values rather than added rows, so a value the propagator
                // rejects still brings the flush point closer.
                batchSize++;
                if (batchSize == maxBatchSize) {
                    flush();
                }
            }
        });
    }

    void flush() {
        synchronized (monitor) {
            // Nothing is sent if no value arrived since the last flush, so a final flush after an
            // exact multiple of maxBatchSize does nothing.
            if (batchSize > 0) {
                SqlCheckedExecutor.run(() -> {
                        statement.executeBatch();
                        if (commitBatchesIndependently) {
                            statement.getConnection().commit();
                        }
                });
                batchSize = 0;
            }
        }
    }

    boolean isCommitBatchesIndependently() {
        return commitBatchesIndependently;
    }

}
