/*
 * Runs each submitted Runnable at once on the calling thread and, if it throws a RuntimeException,
 * logs it at error level instead of letting it propagate. The exception is wrapped in an
 * ApplicationError with the default error type and its message as detail, formatted, and logged
 * under the LifecycleController logger category.
 */
package com.selvovo.internal.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.logging.ApplicationErrorMessageFormatter;
import com.selvovo.services.LifecycleController;

import java.util.concurrent.Executor;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Logs errors if they escape the given {@link Runnable}.
 */
@Component
public class LoggingFaultBarrier implements Executor {
    private final Logger logger;
    
    LoggingFaultBarrier(Logger logger) {
        this.logger = Preconditions.checkNotNull(logger);
    }
    
    public LoggingFaultBarrier() {
        this(LoggerFactory.getLogger(LifecycleController.class));
    }

    public void execute(@Nullable Runnable command) {
        Preconditions.checkNotNull(command);
        try {
            command.run();
        } catch (RuntimeException e) {
            logError(e);
        }
    }

    private void logError(RuntimeException e) {
        ApplicationError error = ApplicationError.builderWithDefaultErrorType().exception(e).detailMessage(e.getMessage()).create();
        ApplicationErrorMessageFormatter formatter = ApplicationErrorMessageFormatter.create();
        logger.error(formatter.format(error), e);
    }
}
