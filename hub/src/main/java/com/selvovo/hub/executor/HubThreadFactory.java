/*
 * Builds ThreadFactory instances that create threads through the JDK default factory and prefix
 * each thread name with the given non-empty prefix. Each factory attaches one shared logging
 * uncaught-exception handler, which writes to a fixed logger name.
 */
package com.selvovo.hub.executor;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.text.MessageFormat.format;

import com.selvovo.internal.hub.executor.LoggingUncaughtExceptionHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.LoggerFactory;

public class HubThreadFactory {


    public static ThreadFactory create(String namePrefix) {
        checkNotNull(namePrefix, "Must provide namePrefix");
        checkArgument(!namePrefix.isEmpty(), "namePrefix must be non-empty");

        return new ThreadFactory() {

            // A new default factory per created factory, so each gets its own pool number in
            // generated names.
            private final ThreadFactory delegate = Executors.defaultThreadFactory();
            private final LoggingUncaughtExceptionHandler exceptionHandler = new LoggingUncaughtExceptionHandler(
                    LoggerFactory.getLogger(LOGGER_NAME));

            @Override
            public Thread newThread(@Nullable Runnable r) {
                Thread thread = delegate.newThread(r);
                // Example: prefix "sync" and default name "pool-3-thread-1" give
                // "sync-pool-3-thread-1".
                thread.setName(format("{0}-{1}", namePrefix, thread.getName()));
                thread.setUncaughtExceptionHandler(exceptionHandler);
                return thread;
            }
        };
    }

    private static final String LOGGER_NAME = "com.selvovo.services";

    private HubThreadFactory() {
    }

}
