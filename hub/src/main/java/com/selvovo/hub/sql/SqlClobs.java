package com.selvovo.hub.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.io.CharStreams;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Utility methods for working with {@link Clob} instances.
 */
public class SqlClobs {

    /**
     * Read a clob completely as a string, then free the clob.
     * 
     * @param clob
     *            the clob to read
     * @return the clob's contents
     */
    public static String readAndFree(Clob clob) {
        // The null check runs before any database call, so a null clob fails without touching a
        // connection.
        checkNotNull(clob, "Must provide a clob");
        return SqlCheckedExecutor.call(() -> {
            try {
                // The reader is closed before the finally block frees the clob, because the stream
                // must stay usable until it has been read in full.
                try (Reader reader = clob.getCharacterStream();) {
                    return CharStreams.toString(reader);
                }
            } finally {
                freeQuietly(clob);
            }
        });
    }

    /**
     * Drivers that do not support free are tolerated. Any other SQLException from free still
     * propagates, even after a successful read.
     */
    private static void freeQuietly(Clob clob) throws SQLException {
        try {
            clob.free();
        } catch (@SuppressWarnings("unused") SQLFeatureNotSupportedException e) {
            // we'll let these go
        }
    }

    private SqlClobs() {
    }
}
