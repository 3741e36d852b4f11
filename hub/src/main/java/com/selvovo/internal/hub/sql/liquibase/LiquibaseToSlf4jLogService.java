/*
 * Liquibase log service that sends every Liquibase message to a single slf4j logger, mapping
 * java.util.logging levels to slf4j levels and passing any throwable along.
 */
package com.selvovo.internal.hub.sql.liquibase;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Level;

import liquibase.logging.Logger;
import liquibase.logging.core.AbstractLogService;
import liquibase.logging.core.AbstractLogger;
import liquibase.logging.core.DefaultLogMessageFilter;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Merges Liquibase's logs into our own using slf4j.
 */
public class LiquibaseToSlf4jLogService extends AbstractLogService {

    /**
     * One shared instance serves every class, so all Liquibase output appears under
     * LOGGER_NAMESPACE rather than under per-class names.
     */
    private static class LiquibaseToSlf4jLogger extends AbstractLogger {
        private static final String LOGGER_NAMESPACE = "com.selvovo.hub.sql.liquibase";
        private final org.slf4j.Logger delegate = LoggerFactory.getLogger(LOGGER_NAMESPACE);

        LiquibaseToSlf4jLogger() {
            super(new DefaultLogMessageFilter());
        }

        @Override
        public void log(@Nullable Level level, @Nullable String message, @Nullable Throwable e) {
            // Level.SEVERE.equals is null-safe. A null level falls through to trace, like CONFIG,
            // FINER, FINEST and any other unmatched level.
            if (Level.SEVERE.equals(level)) {
                log(message, e, delegate::error, delegate::error);
            } else if (Level.WARNING.equals(level)) {
                log(message, e, delegate::warn, delegate::warn);
            } else if (Level.FINE.equals(level)) {
                log(message, e, delegate::debug, delegate::debug);
            } else if (Level.INFO.equals(level)) {
                log(message, e, delegate::info, delegate::info);
            } else {
                log(message, e, delegate::trace, delegate::trace);
            }
        }

        private void log(@Nullable String message, @Nullable Throwable e, Consumer<String> logWithNoThrowable,
                BiConsumer<String, Throwable> logWithThrowable) {
            // The slf4j overload that takes a throwable is used only when one is present.
            if (e != null) {
                logWithThrowable.accept(message, e);
            } else {
                logWithNoThrowable.accept(message);
            }
        }
    }

    private final Logger logger = new LiquibaseToSlf4jLogger();

    @Override
    public int getPriority() {
        // Priority Liquibase compares against other log services when choosing which one to use.
        return 100;
    }

    @Override
    public Logger getLog(@Nullable Class clazz) {
        return logger;
    }
}
