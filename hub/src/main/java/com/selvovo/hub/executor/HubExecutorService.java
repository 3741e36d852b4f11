/*
 * Contract for submitting immediate or delayed Runnable tasks, and for checking whether shutdown
 * has begun.
 */
package com.selvovo.hub.executor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface HubExecutorService {

	Future<?> submit(Runnable task);

	Future<?> schedule(Runnable command, long delay, TimeUnit unit);

	boolean isShutdown();

}
