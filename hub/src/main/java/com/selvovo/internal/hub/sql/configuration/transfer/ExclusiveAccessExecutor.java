/*
 * Runs each command while holding one private lock, so commands given to the same instance never
 * run at the same time.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.selvovo.hub.executor.CheckedExecutor;

import org.springframework.stereotype.Component;

@Component
class ExclusiveAccessExecutor {

	private final Object lock;

	public ExclusiveAccessExecutor() {
		lock = new Object();

	}

	public void run(CheckedExecutor.ThrowingRunnable command) {
		synchronized (lock) {
			CheckedExecutor.run(command);

		}
	}

}
