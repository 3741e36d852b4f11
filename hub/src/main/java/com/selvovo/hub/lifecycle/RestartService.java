/*
 * Contract for a restart that may run an optional task, returns a Future, and can throw
 * ExclusiveTaskExecutionException.
 */
package com.selvovo.hub.lifecycle;

import com.selvovo.hub.exceptions.ExclusiveTaskExecutionException;

import java.util.Optional;
import java.util.concurrent.Future;

public interface RestartService {
	Future<?> restart(Optional<Runnable> task) throws ExclusiveTaskExecutionException;

	boolean isRestarting();
}
