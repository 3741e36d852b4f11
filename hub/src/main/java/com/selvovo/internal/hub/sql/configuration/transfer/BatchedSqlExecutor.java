/*
 * Groups rows queued on a prepared statement into JDBC batches of batchSize, runs each batch as
 * soon as that many rows are queued, and reports the row count to Progress. flush must be called
 * after the last row so that a partial final batch is sent.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class BatchedSqlExecutor {
    private final int batchSize;
    private final Progress progress;
    private final PreparedStatement statement;
    private int batchCounter;

    public BatchedSqlExecutor(int batchSize, Progress progress, PreparedStatement statement) {
        Preconditions.checkArgument(batchSize > 0, "Must provide a positive batchSize");
        this.batchSize = batchSize;
        this.progress = Preconditions.checkNotNull(progress, "Must provide a progress");
        this.statement = Preconditions.checkNotNull(statement, "Must provide a statement");
        batchCounter = 0;
    }

    public void addBatch() throws SQLException {
        statement.addBatch();
        batchCounter += 1;
        // Example: with batchSize 3, the third addBatch runs the batch, records 3 rows copied and
        // resets the counter; two further rows then wait for the next addBatch or flush.
        if (batchCounter >= batchSize) {
            executeBatch();
        }
    }

    public void flush() throws SQLException {
        if (batchCounter > 0) {
            executeBatch();
        }
    }

    private void executeBatch() throws SQLException {
        statement.executeBatch();
        // Progress is updated only after executeBatch returns, so a batch that throws is not
        // counted as copied.
        progress.recordsCopied(batchCounter);
        batchCounter = 0;
    }
}
