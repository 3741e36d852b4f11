package com.selvovo.services;

import com.selvovo.hub.executor.HubThreadFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

class LifecycleExecutorProvider implements Provider<ScheduledExecutorService> {

	private static final String THREAD_NAME_PREFIX = "HubLifecycle";

	@Override
	public ScheduledExecutorService get() {
		// A single thread, so lifecycle transitions submitted here run one after another.
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1,
				HubThreadFactory.create(THREAD_NAME_PREFIX));
		// Delayed tasks are dropped on shutdown rather than run.
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		return executor;
	}

}
