/*
 * Contract for submitting a Callable and receiving a Future for its result.
 */
package com.selvovo.hub.lifecycle;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface ProcessingServiceExecutorService {
	<T> Future<T> submit(Callable<T> callable);
}
