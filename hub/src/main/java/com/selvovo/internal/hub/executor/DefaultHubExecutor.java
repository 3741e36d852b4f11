/*
 * Runs work for a participant with that participant's context installed on the current thread,
 * turning any throwable into an application error. executeSafely swaps the thread-local context in
 * and restores the previous one afterwards, and hands failures to processException, which routes
 * out-of-memory errors to their own handler, ignores interruptions while the thread is
 * interrupted, and otherwise builds, decorates and stores an error when every registered handler
 * allows it. execute returns that error; executeUnsafe rethrows the original throwable instead.
 */
package com.selvovo.internal.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.internal.hub.executor.Exceptions.causeIsInterrupted;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.error.ApplicationErrorHandler;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.executor.HubExecutorApplicationErrorHandler;
import com.selvovo.hub.executor.LicenseExpiredProcessingServicesStopper;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultHubExecutor extends HubExecutor {

    /**
     * Pairs the caught throwable with the error made from it; the error can be empty even though
     * the run failed, and the throwable is kept for executeUnsafe.
     */
    private static class ErrorResult {
        private final Throwable exception;
        private final Optional<ApplicationError> error;

        private ErrorResult(Throwable exception, Optional<ApplicationError> error) {
            this.exception = exception;
            this.error = error;
        }
    }

    private final ApplicationErrorService errorService;
    private final ApplicationErrorHandler errorHandler;
    private final DefaultHubExecutorContextService executorContextService;
    private final OutOfMemoryErrorHandler outOfMemoryErrorHandler;
    private final Logger logger;

    private final LicenseExpiredProcessingServicesStopper licenseExpiredProcessingServicesStopper;
    private final List<HubExecutorApplicationErrorHandler> applicationErrorHandlers;

    @Inject
    DefaultHubExecutor(ApplicationErrorService errorService, ApplicationErrorHandler errorHandler,
            DefaultHubExecutorContextService executorContextService,
            OutOfMemoryErrorHandler outOfMemoryErrorHandler,
            LicenseExpiredProcessingServicesStopper licenseExpiredProcessingServicesStopper,
            List<HubExecutorApplicationErrorHandler> applicationErrorHandlers) {
        // Logs under the HubExecutor class name rather than this subclass.
        this(errorService, errorHandler, executorContextService, outOfMemoryErrorHandler,
                licenseExpiredProcessingServicesStopper,
                LoggerFactory.getLogger(HubExecutor.class),
                applicationErrorHandlers);
    }

    DefaultHubExecutor(ApplicationErrorService errorService, ApplicationErrorHandler errorHandler,
            DefaultHubExecutorContextService executorContextService,
            OutOfMemoryErrorHandler outOfMemoryErrorHandler,
            LicenseExpiredProcessingServicesStopper licenseExpiredProcessingServicesStopper,
            Logger logger, List<HubExecutorApplicationErrorHandler> applicationErrorHandlers) {
        this.errorService = checkNotNull(errorService);
        this.errorHandler = checkNotNull(errorHandler);
        this.executorContextService = checkNotNull(executorContextService);
        this.outOfMemoryErrorHandler = checkNotNull(outOfMemoryErrorHandler);
        this.licenseExpiredProcessingServicesStopper = checkNotNull(licenseExpiredProcessingServicesStopper);
        this.logger = checkNotNull(logger);
        this.applicationErrorHandlers = applicationErrorHandlers;
    }

    @Override
    public Optional<ApplicationError> execute(Runnable runnable, HubContext participantContext,
            Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorDecorator) {
        checkNotNull(runnable, "Must provide a runnable");
        checkNotNull(participantContext, "Must provide a participantContext");
        // An empty result means the run succeeded or its failure produced no stored error.
        return executeSafely(runnable, participantContext, errorDecorator)
                .flatMap(result -> result.error);
    }

    @Override
    public final void executeUnsafe(Runnable runnable, HubContext participantContext,
            Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorDecorator) {
        checkNotNull(runnable, "Must provide a runnable");
        checkNotNull(participantContext, "Must provide a participantContext");

        // The failure has already gone through processException before the throwable is rethrown
        // through CheckedExecutor.propagate.
        executeSafely(runnable, participantContext, errorDecorator)
                .ifPresent(result -> {
                    Throwable error = result.exception;
                    throw CheckedExecutor.propagate(error);
                });
    }

    /**
     * Runs the runnable and returns an error result if it failed
     */
    private Optional<ErrorResult> executeSafely(Runnable runnable, HubContext participantContext,
            Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorDecorator) {
        // Remembers any outer context so nested executions restore it instead of clearing it.
        Optional<HubContext> existingContext = executorContextService.getParticipantContext();
        executorContextService.setContext(participantContext);
        try {
            runnable.run();
        } catch (Throwable e) {
            // Every caught throwable is first offered to the license stopper, before any error
            // processing.
            licenseExpiredProcessingServicesStopper.stopProcessingIfLicenseExpired(e);
            // Rereads the context instead of using participantContext because the runnable may
            // have widened it through expandParticipantContext; the finally block has not yet
            // restored the outer one, so get() finds a value.
            return Optional.of(new ErrorResult(e,
                    processException(e,
                            executorContextService.getParticipantContext().get(),
                            errorDecorator)));
        } finally {
            // For example, an inner run for context B inside a run for A puts A back, while a
            // top-level run clears the thread.
            if (existingContext.isPresent()) {
                executorContextService.setContext(existingContext.get());
            } else {
                executorContextService.clearContext();
            }
        }
        return Optional.empty();
    }

    Optional<ApplicationError> processException(Throwable exception, HubContext participantContext,
            Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorDecorator) {

        // Out-of-memory errors bypass errorHandler and the decorator and always yield an error
        // from the dedicated handler.
        if (exception instanceof OutOfMemoryError) {
            return Optional.of(
                    outOfMemoryErrorHandler.handleError((OutOfMemoryError) exception, participantContext));
        } else if (causeIsInterrupted(exception) && isShutdown()) {
            // interruption while shutting down only gets logged at debug level, no application error
            logger.debug("recoverable exception occurred while shutting down", exception);
            return Optional.empty();
        } else {
            try {
                // The decorator works on a copy, and the final context is the union of the
                // caller's context and the one the handler already recorded.
                ApplicationError originalError = errorHandler.create(exception);
                ApplicationError errorWithParticipantContext = errorDecorator.apply(originalError.copy())
                        .participantContext(participantContext.union(originalError.getParticipantContext()))
                        .create();
                // Every registered handler must allow creation; with an empty list allMatch is
                // true, so the error is stored.
                if (this.applicationErrorHandlers.stream()
                        .allMatch(p -> p.shouldCreateApplicationError(errorWithParticipantContext))) {
                    return Optional.of(errorService.createApplicationError(errorWithParticipantContext));
                }
                return Optional.empty();
            } catch (Throwable exceptionDuringProcessException) {
                exceptionDuringProcessException.addSuppressed(exception);
                logger.error("Error while processing error",
                        exceptionDuringProcessException);
            }
        }
        return Optional.empty();
    }

    /**
     * Reads the interrupted flag of the current thread without clearing it, treating an
     * interrupted thread as shutting down.
     */
    boolean isShutdown() {
        return Thread.currentThread().isInterrupted();
    }

}
