/*
 * Blocks until a DataSource hands out a connection, trying up to five times with a fixed sleep
 * between tries. Only SQLRecoverableException is retried, and each connection obtained is closed
 * at once since it only proves availability. After the last failed try the final exception is
 * rethrown through SqlCheckedExecutor. Prototype scope gives each injection point its own
 * instance.
 */
package com.selvovo.internal.hub.sql;

import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.SQLRecoverableException;
import java.text.MessageFormat;
import java.time.Duration;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Attempts to get a connection from a DataSource, retrying every {@code retryDelay} seconds if the connection does not
 * succeed on the first try. This aggressively looks for the database to be available to connect.
 */
@Component
@Scope(value = "prototype")
public class DataSourceAvailabilityWaiter {

    private static final int DEFAULT_MAX_TRIES = 5;
    private static final Duration DEFAULT_DELAY_BETWEEN_TRIES = Duration.ofSeconds(10);

    private final Duration retryDelay;
    /**
     * Counts total tries, not retries, and no constructor sets it; with the default 10 second
     * delay the worst case is four sleeps, 40 seconds, before failing.
     */
    private final int maxRetries = DEFAULT_MAX_TRIES;
    private final Logger logger;

    public DataSourceAvailabilityWaiter() {
        this(DEFAULT_DELAY_BETWEEN_TRIES, LoggerFactory.getLogger(DataSourceAvailabilityWaiter.class));
    }

    DataSourceAvailabilityWaiter(Duration retryDelay, Logger logger) {
        // A zero delay is allowed and retries immediately; a negative one throws
        // IllegalArgumentException.
        Preconditions.checkArgument(!retryDelay.isNegative());
        this.retryDelay = retryDelay;

        this.logger = Preconditions.checkNotNull(logger);
    }

    public void waitUntilAvailable(DataSource dataSource) {
        SqlCheckedExecutor.run(() -> {
            SQLRecoverableException exception = null;
            for (int i = 0; i < maxRetries; ++i) {
                // Any other SQLException is not caught here and ends the wait at once through
                // SqlCheckedExecutor.run.
                try (Connection connection = dataSource.getConnection()) {
                    return;
                } catch (SQLRecoverableException e) {
                    exception = e;
                    if (!lastTry(i)) {
                        logger.warn(MessageFormat.format("Failed to get connection, retrying in {0} seconds",
                                retryDelay.getSeconds()), e);
                        // An interrupt during the sleep ends the loop and leaves through
                        // SqlCheckedExecutor.run.
                        Thread.sleep(retryDelay.toMillis());
                    } else {
                        logger.warn(MessageFormat.format("Failed to get connection after {0} attempts", maxRetries), e);
                    }
                }
            }
            // Reached only after every try failed recoverably, so exception has been set.
            throw Preconditions.checkNotNull(exception);
        });
    }

    private boolean lastTry(int i) {
        // i starts at 0, so with five tries the last is i == 4.
        return i == maxRetries - 1;
    }

    Duration getRetryDelay() {
        return retryDelay;
    }

    int getMaxRetries() {
        return maxRetries;
    }
}
