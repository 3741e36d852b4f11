/*
 * Runs a background check, once a minute, that asks the JVM for deadlocked threads and, on the
 * first hit, prints a full thread dump to standard error. The service only schedules the work:
 * initialize() hands a DeadlockDetector to the application-scope scheduled executor. The detector
 * does the check itself and writes the dump through ThreadDumper.
 */
package com.selvovo.internal.services.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.ThreadDumper;
import com.selvovo.hub.scope.ApplicationScope;

import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * Detect deadlocks and print all threads (similar to a threaddump signal) if detected.
 */
@Component
public class DeadlockDetectionService {

    /**
     * Runnable that detect deadlocks and print all active threads if found.
     */
    static class DeadlockDetector implements Runnable {
        /**
         * Set on the first detection and never cleared, so each detector prints at most one dump
         * and then skips every later run.
         */
        boolean deadlockDetected;
        final PrintStream stream;

        private final ThreadDumper threadDumper;

        DeadlockDetector(ThreadDumper threadDumper, PrintStream stream) {
            this.stream = checkNotNull(stream);
            this.threadDumper = checkNotNull(threadDumper);
        }

        @Override
        public void run() {
            if (deadlockDetected) {
                return;
            }
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long[] threadIds = bean.findDeadlockedThreads(); // Returns null if no threads are deadlocked.

            if (threadIds != null) {
                deadlockDetected = true;
                stream.println("Deadlock detected!");
                stream.println("Active threads:");

                // Wraps the same stream as UTF-8 text so the dump follows the header lines; it is
                // not closed, since closing it would close the underlying stream.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));

                threadDumper.dumpAllThreads(writer);

                // Pushes the buffered dump text out; without this the dump could stay in the
                // writer's buffer.
                writer.flush();
            }
        }
    }

    private static final long INTERVAL_SECONDS = 60;

    private final ScheduledExecutorService executorService;
    private final ThreadDumper threadDumper;

    public DeadlockDetectionService(@ApplicationScope ScheduledExecutorService executorService,
            ThreadDumper threadDumper) {
        this.executorService = checkNotNull(executorService);
        this.threadDumper = checkNotNull(threadDumper);
    }

    /**
     * Must be called for checks to start; the first check runs 60 seconds later and each next one
     * 60 seconds after the previous one ends.
     */
    public void initialize() {
        executorService.scheduleWithFixedDelay(new DeadlockDetector(threadDumper, System.err), INTERVAL_SECONDS,
                INTERVAL_SECONDS, TimeUnit.SECONDS);
    }
}
