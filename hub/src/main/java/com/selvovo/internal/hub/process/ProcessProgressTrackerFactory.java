/*
 * Creates a ProcessProgressTracker for each run. It combines the injected scheduled executor,
 * scheduled process service and transactional executor with the progress tracker and scheduled
 * process that the caller passes in. Each call returns a new tracker that has not been started, so
 * the caller must call start and then stop on it.
 */
package com.selvovo.internal.hub.process;

import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ProcessProgressTrackerFactory {

	private final ScheduledExecutorService executorService;
	private final ScheduledProcessService scheduledProcessService;
	private final TransactionalExecutor transactionalExecutor;

	@Inject
	public ProcessProgressTrackerFactory(ScheduledExecutorService executorService, ScheduledProcessService scheduledProcessService,
			TransactionalExecutor transactionalExecutor) {
		this.executorService = executorService;
		this.scheduledProcessService = scheduledProcessService;
		this.transactionalExecutor = transactionalExecutor;
	}

	/**
	 * Null arguments are rejected by the tracker's constructor, not here.
	 */
	public ProcessProgressTracker create(ProgressTracker progressTracker, ScheduledProcess scheduledProcess) {
		return new ProcessProgressTracker(executorService, scheduledProcessService, transactionalExecutor, progressTracker,
				scheduledProcess);
	}
}
