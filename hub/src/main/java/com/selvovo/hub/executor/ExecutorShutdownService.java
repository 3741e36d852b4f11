/*
 * Shuts down one or more ExecutorServices and blocks until every one has terminated, escalating
 * while it waits. doShutdown first requests orderly shutdown, then loops: each pass waits up to
 * shutdownTimeout in total across the unterminated executors, forces shutdownNow on any still
 * running, and at growing intervals logs a thread dump (unless uninterruptible) and refreshes an
 * application error of the given type. Once all have terminated, errors of that type are removed.
 * The executeAndShutdown variants run a command against an executor and shut it down afterwards
 * whether the command succeeds or fails.
 */
package com.selvovo.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.not;
import static com.selvovo.hub.error.ApplicationErrorPredicates.matchesErrorType;
import static java.time.Duration.between;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.stream.Collectors.toList;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.DurationFormatter;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorType;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.springframework.stereotype.Component;

@
  Component
public class ExecutorShutdownService {

    // The first dump is due this long after shutdown starts; later gaps scale with the square of
    // the dump count.
    private static final Duration THREAD_DUMP_DELAY_INTERVAL = Duration.ofMinutes(2);
    // Shared budget for one waiting pass across all unterminated executors before shutdownNow is
    // forced on them.
    private static final Duration FORCE_SHUTDOWN_TIMEOUT = Duration.ofSeconds(30);

    private final ThreadDumper threadDumper;
    private final ApplicationErrorService applicationErrorService;
    private final Duration shutdownTimeout;
    private final Duration threadDumpInterval;

    @Inject
    ExecutorShutdownService(ThreadDumper threadDumper, ApplicationErrorService applicationErrorService) {
        this(threadDumper, applicationErrorService, FORCE_SHUTDOWN_TIMEOUT, THREAD_DUMP_DELAY_INTERVAL);
    }

    ExecutorShutdownService(ThreadDumper threadDumper, ApplicationErrorService applicationErrorService,
            Duration shutdownTimeout, Duration threadDumpInterval) {
        this.threadDumper = checkNotNull(threadDumper);
        this.applicationErrorService = checkNotNull(applicationErrorService);
        this.shutdownTimeout = checkNotNull(shutdownTimeout);
        this.threadDumpInterval = checkNotNull(threadDumpInterval);
    }

    public void shutdown(ExecutorService executorService, boolean shutdownUninterruptibly, Logger logger) {
        checkNotNull(executorService, "Must provide executorService");
        checkNotNull(logger, "Must provide logger");
        // No error type here, so nothing is recorded in or removed from the application error
        // service while waiting.
        doShutdown(ImmutableList.of(executorService), logger, Optional.empty(), shutdownUninterruptibly);
    }

    public void shutdown(List<ExecutorService> executorServices, boolean shutdownUninterruptibly, Logger logger,
            ErrorType errorType) {
        checkNotNull(executorServices, "Must provide executorServices");
        checkNotNull(logger, "Must provide logger");
        // Optional.of throws NullPointerException on a null errorType, so this form always has an
        // error type to record.
        doShutdown(executorServices, logger, Optional.of(errorType), shutdownUninterruptibly);
    }

    public <T> T executeAndShutdown(ExecutorService executorService, boolean shutdownUninterruptibly, Logger logger,
            Function<ExecutorService, T> command) {
        return executeAndShutdown(executorService, command,
                () -> shutdown(executorService, shutdownUninterruptibly, logger));
    }

    public <T> T executeAndShutdownNow(ExecutorService executorService, boolean shutdownUninterruptibly,
            Logger logger,
            Function<ExecutorService, T> command) {
        return executeAndShutdown(executorService, command, () -> {
            // shutdownNow goes first, dropping queued tasks and asking running ones to stop;
            // shutdown then still blocks until the executor terminates.
            executorService.shutdownNow();
            shutdown(executorService, shutdownUninterruptibly, logger);
        });
    }

    private <T> T executeAndShutdown(ExecutorService executorService, Function<ExecutorService, T> command,
            Runnable shutdown) {
        Optional<Throwable> throwable = empty();

        try {
            // The finally block runs shutdown after success or failure; a normal result is
            // returned only once shutdown has completed.
            return command.apply(executorService);
        } catch (RuntimeException | Error e) {
            throwable = of(e);
            throw e;
        } finally {
            try {
                shutdown.run();
            } catch (Throwable shutdownError) {
                // A shutdown failure replaces the command's failure, which is kept as a suppressed
                // exception rather than lost.
                throwable.ifPresent(shutdownError::addSuppressed);
                throw shutdownError;
            }
        }
    }

    void doShutdown(List<ExecutorService> executorServices, Logger logger, Optional<ErrorType> errorType, boolean shutdownUninterruptibly) {

        // Orderly shutdown is requested on every executor up front, so none accepts new tasks
        // before any waiting begins.
        executorServices.forEach(ExecutorService::shutdown);

        Instant start = Instant.now();
        Instant nextThreadDump = start.plus(threadDumpInterval);
        // Dump numbering starts at one; the count labels each logged dump and sets the squared gap
        // to the next one.
        long numThreadDumps = 1;

        while (!allServicesShutdown(executorServices, shutdownUninterruptibly, logger)) {
            logger.info("Waiting on running processes to stop");
            // Each pass that still finds running executors forces shutdownNow on them; the loop
            // has no overall deadline and ends only when all have terminated or a wait throws.
            forceShutdownServices(executorServices);
            if (shouldDumpThread(nextThreadDump)) {
                if (!shutdownUninterruptibly) {
                    performThreadDump(logger, numThreadDumps);
                }
                // Worked example with the two-minute default: first dump due 2 minutes after
                // start, then 1²×2 = 2 minutes later, then 2²×2 = 8 minutes, then 18 minutes, each
                // checked only once per pass.
                nextThreadDump = getNextThreadDump(numThreadDumps);
                numThreadDumps++;
                // The error is refreshed with the elapsed time at each due point, even in
                // uninterruptible mode where no dump is logged.
                errorType.ifPresent(type -> createTakingTooLongError(start, type, logger));
            }
        }

        // Reached only after every executor has terminated; an interrupted wait that throws skips
        // this and leaves the errors in place.
        errorType.ifPresent(type -> removeErrorsWithType(type, logger));
    }

    private void createTakingTooLongError(Instant start, ErrorType errorType, Logger logger) {
        String message = MessageFormat.format("Elapsed time: {0}",
                DurationFormatter.format(Duration.between(start, Instant.now())));

        ApplicationError error = ApplicationError.builder(errorType)
                                                 .detailMessage(message)
                                                 .create();

        executeSafely(s -> {
            s.replaceApplicationErrors(matchesErrorType(errorType), ImmutableList.of(error));
        }, logger);
    }

    private void removeErrorsWithType(ErrorType errorType, Logger logger) {
        executeSafely(service -> service.removeApplicationErrors(matchesErrorType(errorType)), logger);
    }

    // Exceptions from the error service are logged as warnings and swallowed, so they do not abort
    // the shutdown loop.
    private void executeSafely(Consumer<ApplicationErrorService> consumer, Logger logger) {
        try {
            consumer.accept(applicationErrorService);
        } catch (Exception e) {
            logger.warn("An unexpected error occurred when attempting to access the error service during shutdown", e);
        }
    }

    private boolean allServicesShutdown(List<ExecutorService> executorServices, boolean shutdownUninterruptibly,
            Logger logger) {
        List<ExecutorService> unterminatedExecutors = getUnterminatedExecutors(executorServices);

        if (!unterminatedExecutors.isEmpty()) {

            // We'll use a consistent timeout between invocation of awaitTermination for different executor
            // services so that the entire method blocks for roughly the amount of time defined by the shutdownTimeout
            Instant instantToWaitUntil = now().plus(shutdownTimeout);

            // Re-filtering skips executors that finished while an earlier one was being waited on;
            // each wait gets only the time left until the shared deadline, which is zero or
            // negative once it has passed.
            executorServices.stream()
                            .filter(not(ExecutorService::isTerminated))
                            .forEach(executor -> {
                                awaitTermination(executor, shutdownUninterruptibly, between(now(), instantToWaitUntil),
                                        logger);
                            });

            // Judges only the executors found unterminated at the start of this pass; the others
            // were already done.
            return unterminatedExecutors.stream().allMatch(ExecutorService::isTerminated);

        } else {
            return true;
        }
    }

    Instant now() {
        return Instant.now();
    }

    private List<ExecutorService> getUnterminatedExecutors(List<ExecutorService> executorServices) {
        return executorServices.stream()
                               .filter(not(ExecutorService::isTerminated))
                               .collect(toList());
    }

    private void awaitTermination(ExecutorService executorService, boolean shutdownUninterruptibly,
            Duration timeToWait, Logger logger) {
        try {
            // A timeout is not reported; the executor simply stays unterminated for the next loop
            // pass to handle.
            executorService.awaitTermination(timeToWait.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // In uninterruptible mode the interrupt is swallowed and the thread's interrupt flag
            // stays cleared, so waiting continues; otherwise a thread dump is logged and the
            // interruption escapes as an unchecked exception.
            if (!shutdownUninterruptibly) {
                performThreadDumpAfterShutdownInterrupted(logger);
                throw new RuntimeException(e);
            }
        }
    }

    private void forceShutdownServices(List<ExecutorService> executorServices) {
        executorServices.stream().filter(executor -> !executor.isTerminated())
                        .forEach(ExecutorService::shutdownNow);
    }

    boolean shouldDumpThread(Instant nextThreadDump) {
        // Strictly after: a dump becomes due only once the current time passes the scheduled
        // instant.
        return Instant.now().isAfter(nextThreadDump);
    }

    private void performThreadDump(Logger logger, long numThreadDump) {
        logger.warn(MessageFormat.format("Shutdown is taking longer than expected. Thread dump number {0} follows:\n{1}",
                numThreadDump, threadDumper.dumpAllThreads()));
    }

    private void performThreadDumpAfterShutdownInterrupted(Logger logger) {
        logger.warn(MessageFormat.format(
                "Shutdown was interrupted. This could be because shutdown was running in another executor that was itself shutdown. Thread dump follows:\n{0}",
                threadDumper.dumpAllThreads()));
    }

    Instant getNextThreadDump(long threadDumpCount) {
        // The double from Math.pow is truncated to long before being multiplied by the interval in
        // milliseconds.
        long threadDumpDelayInMillis = (long) Math.pow(threadDumpCount, 2) * threadDumpInterval.toMillis();
        return Instant.now().plus(Duration.ofMillis(threadDumpDelayInMillis));
    }
}
