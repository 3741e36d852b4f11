/*
 * Logs each exception that escapes a thread as an error on the injected logger, with the
 * exception's simple class name and message in the text and the full throwable attached for its
 * stack trace.
 */
package com.selvovo.internal.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import java.lang.Thread.UncaughtExceptionHandler;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;

public class LoggingUncaughtExceptionHandler implements UncaughtExceptionHandler {
    private final Logger logger;

    public LoggingUncaughtExceptionHandler(Logger logger) {
        this.logger = checkNotNull(logger);
    }

    @Override
    public void uncaughtException(@Nullable Thread t, @Nullable Throwable ex) {
        // A null throwable fails here with a NullPointerException instead of being logged.
        Throwable e = checkNotNull(ex);
        logger.error(MessageFormat.format("Unexpected exception: {0}: {1}", e.getClass().getSimpleName(), e.getMessage()),
                e);
    }
}
