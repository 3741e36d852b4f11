/*
 * Runs a task with a correlation id put into the Log4j thread context under "correlationId", so
 * log output on this thread during the task can include it. The key is removed in finally, even
 * when the task throws.
 */
package com.selvovo.hub.logging;

import com.selvovo.hub.executor.CheckedExecutor;

import java.util.concurrent.Callable;

import lombok.NonNull;

import org.apache.logging.log4j.ThreadContext;

public class LoggingExecutor {
	static final String CORRELATION_ID = "correlationId";

	public static void run(@NonNull String correlationId, @NonNull Runnable runnable) {
		try {
			ThreadContext.put(CORRELATION_ID, correlationId);
			runnable.run();
		} finally {
			ThreadContext.remove(CORRELATION_ID);
		}
	}

	public static <V> V call(@NonNull String correlationId, @NonNull Callable<V> callable) {
		try {
			ThreadContext.put(CORRELATION_ID, correlationId);
			return CheckedExecutor.call(callable);
		} finally {
			ThreadContext.remove(CORRELATION_ID);
		}
	}

}
