/*
 * Each get call builds a new single-thread scheduled executor whose threads come from
 * HubThreadFactory with the ScriptExecutor prefix.
 */
package com.selvovo.internal.hub.scripting.js;

import com.selvovo.hub.executor.HubThreadFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ScriptExecutorServiceProvider implements Provider<ScheduledExecutorService> {

	private static final String THREAD_NAME_PREFIX = "ScriptExecutor";
	
	@Override
	public ScheduledExecutorService get() {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1,
				HubThreadFactory.create(THREAD_NAME_PREFIX));
		// Delayed tasks still waiting when the executor shuts down are dropped instead of run.
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		return executor;
	}

}
