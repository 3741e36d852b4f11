package com.selvovo.internal.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.executor.HubThreadFactory;
import com.selvovo.hub.executor.StoppableServicesService;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * A class for handling {@link OutOfMemoryError}. Works by reserving resources that can be used to both dump the
 * out-of-memory error and launch a thread. Cleans up all of that when called.
 */
@Component
public class OutOfMemoryErrorHandler {
    /**
     * Holds resources that are intended to be significant in size or need system assistance (like a thread) to release.
     * 
     */
    static class ReservedResources {
        /**
         * Three megabytes are held only so that dropping the reference frees room for logging and
         * shutdown after memory runs out.
         */
        @Nullable
        byte[] memory = new byte[3 * 1024 * 1024];
        /**
         * Created but never started, so it only holds thread-related resources until free() drops
         * them.
         */
        @Nullable
        Thread thread = new Thread();

        private void free() {
            memory = null;
            thread = null;
        }

        /**
         * True only after free() has run.
         */
        boolean isFree() {
            return memory == null && thread == null;
        }
    }

    private final Logger logger;
    private final StoppableServicesService stoppableServices;
    private final ApplicationErrorService errorService;

    /**
     * Allocated when the handler is built, so the space is reserved before any OutOfMemoryError
     * can occur.
     */
    final ReservedResources reserve = new ReservedResources();

    @Inject
    public OutOfMemoryErrorHandler(StoppableServicesService stoppableServices, ApplicationErrorService errorService) {
        this(stoppableServices, errorService, LoggerFactory.getLogger(OutOfMemoryErrorHandler.class));
    }

    OutOfMemoryErrorHandler(StoppableServicesService stoppableServices, ApplicationErrorService errorService,
            final Logger logger) {
        this.stoppableServices = checkNotNull(stoppableServices);
        this.errorService = checkNotNull(errorService);
        this.logger = checkNotNull(logger);
    }

    /**
     * Handle an out-of-memory error to the best of our abilities.
     * 
     * @param error
     * @return an {@link ApplicationError} that represents this error
     */
    ApplicationError handleError(OutOfMemoryError error, HubContext participantContext) {
        // Must run first so that the logging, thread creation and error building below have memory
        // to use.
        freeResources();
        logger.error("Out of memory. Shutting down.", error);
        // Shut down in a separate thread.
        runAsync(stoppableServices::stopAndWait);
        return errorService.createApplicationError(createApplicationError(error, participantContext));
    }

    void runAsync(Runnable runnable) {
        HubThreadFactory.create("Hub Lifecycle Stop").newThread(runnable).start();
    }

    void freeResources() {
        reserve.free();
    }

    /**
     * The built error carries the throwable, the participant context and a detail message about
     * JVM memory.
     */
    private ApplicationError createApplicationError(OutOfMemoryError error, HubContext participantContext) {
        return ApplicationError.builder(ErrorTypes.outOfMemoryError()).exception(error)
                .detailMessage(errorMessage()).participantContext(participantContext).create();
    }

    private String errorMessage() {
        StringBuilder result = new StringBuilder();
        Runtime runtime = Runtime.getRuntime();
        result.append(MessageFormat.format("Max JVM Memory: {0}", humanReadableMemory(runtime.maxMemory())));
        return result.toString();
    }

    private String humanReadableMemory(long bytes) {
        // Integer division truncates, so 3,670,016 bytes reads as "3 MB".
        return MessageFormat.format("{0} MB", bytes / 1024 / 1024);
    }
}
