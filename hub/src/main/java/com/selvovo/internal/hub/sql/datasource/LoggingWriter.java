package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;

import java.io.Writer;

import org.slf4j.Logger;

/**
 * A {@link Writer} that sends what is written to a logger, one log entry per line. Text without a
 * line end is held until the next line end, {@link #flush()} or {@link #close()}.
 */
class LoggingWriter extends Writer {

    private final Logger logger;
    private final StringBuilder line = new StringBuilder();

    LoggingWriter(Logger logger) {
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public void write(char[] buffer, int offset, int length) {
        // Writer's lock guards the line buffer, so text from concurrent writes is not mixed within
        // one line.
        synchronized (lock) {
            for (int i = offset; i < offset + length; i++) {
                char c = buffer[i];
                if (c == '\n') {
                    logLine();
                } else if (c != '\r') {
                    line.append(c);
                }
            }
        }
    }

    @Override
    public void flush() {
        synchronized (lock) {
            if (line.length() > 0) {
                logLine();
            }
        }
    }

    @Override
    public void close() {
        // Close only flushes; nothing is released and later writes are still logged.
        flush();
    }

    /**
     * Blank lines are dropped rather than logged as empty entries.
     */
    private void logLine() {
        if (line.length() > 0) {
            logger.info(line.toString());
            line.setLength(0);
        }
    }
}
