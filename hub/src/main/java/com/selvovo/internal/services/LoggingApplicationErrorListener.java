/*
 * Receives each newly created application error and writes it to an SLF4J logger, with the message
 * built by ApplicationErrorMessageFormatter and the error's exception passed along for its stack
 * trace. The level is chosen in two stages: isTraceLevel first demotes a fixed set of expected
 * conditions to trace, and only otherwise does logBySeverity map the severity to a level.
 */
package com.selvovo.internal.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorListener;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.logging.ApplicationErrorMessageFormatter;
import com.selvovo.hub.process.ScheduledProcessErrorType;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;
import com.selvovo.services.exceptions.ProcessingLockUnavailableException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LoggingApplicationErrorListener implements ApplicationErrorListener {
    private final Logger logger;
    private final ApplicationErrorMessageFormatter formatter = ApplicationErrorMessageFormatter.create();

    @Inject
    LoggingApplicationErrorListener() {
        // Logs under the ApplicationErrorService logger category rather than this class's own.
        this(LoggerFactory.getLogger(ApplicationErrorService.class));
    }

    LoggingApplicationErrorListener(Logger logger) {
        // A null logger fails here instead of at the first log call.
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public void applicationErrorCreated(ApplicationError error) {
        log(Preconditions.checkNotNull(error));
    }

    private void log(ApplicationError error) {
        String logMessage = formatter.format(error);
        if (isTraceLevel(error)) {
            logger.trace(logMessage, error.getException());
        } else {
            logBySeverity(error, logMessage);
        }
    }

    private void logBySeverity(ApplicationError error, String logMessage) {
        switch (error.getSeverity()) {
        case WARNING:
            logger.warn(logMessage, error.getException());
            break;
        case OK:
            logger.info(logMessage, error.getException());
            break;
        // Every severity not matched above is logged at error level.
        default:
            logger.error(logMessage, error.getException());
        }
    }

    /**
     * instanceof is false for a null exception, so an error without one is demoted only when its
     * code equals the in-progress code; a null error code simply fails that match.
     */
    boolean isTraceLevel(ApplicationError error) {
        return (error.getException() instanceof ProcessingLockUnavailableException
                || error.getException() instanceof RepositoryConnectionDisabledException
                || ScheduledProcessErrorType.SCHEDULED_PROCESS_IN_PROGRESS.getCode().equals(error.getCode()));
    }
}
