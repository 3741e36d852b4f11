/*
 * Reacts to failed scheduled processes. When the failure's exception is a
 * StaleConfigurationException and the failed process has the configuration-migration type, it
 * stores a copy of the process with a priority stamp of the current time through
 * ScheduledProcessService, then removes the reported error. Other exceptions, and other process
 * types, are left untouched.
 */
package com.selvovo.internal.hub.migration;

import com.selvovo.hub.configuration.exceptions.StaleConfigurationException;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessListener;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.internal.hub.configuration.migration.process.ConfigurationMigrationProcess;

import java.time.Instant;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A {@link ScheduledProcessListener} that prioritizes failed {@link ConfigurationMigrationProcess}s after detecting a
 * {@link StaleConfigurationException}
 */
@Component
class StaleConfigurationConfigurationMigrationProcessErrorListener implements ScheduledProcessListener {

	private final ScheduledProcessService scheduledProcessService;
	private final ApplicationErrorService applicationErrorService;

	@Inject
	StaleConfigurationConfigurationMigrationProcessErrorListener(ScheduledProcessService scheduledProcessService,
			ApplicationErrorService applicationErrorService) {

		this.scheduledProcessService = scheduledProcessService;
		this.applicationErrorService = applicationErrorService;
	}

	@Override
	public void scheduledProcessFailed(String processId, ApplicationError error) {
		// The type check uses the exception itself, not its causes, so a wrapped
		// StaleConfigurationException is not matched.
		if (error.getException() instanceof StaleConfigurationException) {
			ScheduledProcess process = scheduledProcessService.retrieve(processId);
			if (ConfigurationMigrationProcess.TYPE.equals(process.getType())) {
				// Builds a new process from a copy with the current instant as its priority,
				// leaving the retrieved one as it was.
				process = process.copy().prioritized(Instant.now()).create();
				scheduledProcessService.update(process);
				// Runs only after the update call returns, so the error stays registered if the
				// update throws.
				applicationErrorService.removeApplicationError(error.getId());
			}
		}
	}
}
