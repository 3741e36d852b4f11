/*
 * Builds the REST view of a scheduled process by combining the process itself, display data from
 * the provider, the converted context and process data, an optional error and a running flag.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataProvider;
import com.selvovo.services.rest.model.RestProcessType;
import com.selvovo.services.rest.model.RestScheduledProcess;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RestScheduledProcessConverter {
	private final HubContextConverter contextConverter;
	private final RestScheduledProcessDataConverter restScheduledProcessDataConverter;
	private final ScheduledProcessDisplayDataProvider displayDataProvider;
	private final ApplicationErrorModelConverter errorModelConverter;

	/**
	 * Every dependency is checked with Preconditions.checkNotNull, so a null one fails
	 * construction with a NullPointerException.
	 */
	@Inject
	RestScheduledProcessConverter(HubContextConverter contextConverter,
			RestScheduledProcessDataConverter restScheduledProcessDataConverter,
			ScheduledProcessDisplayDataProvider displayDataProvider,
			ApplicationErrorModelConverter errorModelConverter) {
		this.contextConverter = Preconditions.checkNotNull(contextConverter);
		this.restScheduledProcessDataConverter = Preconditions.checkNotNull(restScheduledProcessDataConverter);
		this.displayDataProvider = Preconditions.checkNotNull(displayDataProvider);
		this.errorModelConverter = Preconditions.checkNotNull(errorModelConverter);
	}

	/**
	 * Display data is fetched first because it supplies the label, the progress label and the
	 * display data passed with the process data to its converter. Absent optional values from the
	 * process become null in the result, and a null error stays null instead of being converted.
	 */
	public RestScheduledProcess toRest(ScheduledProcess scheduledProcess, @Nullable ApplicationError error,
			boolean isRunning) {
		ScheduledProcessDisplayData displayData = displayDataProvider.getDisplayData(scheduledProcess);

		// build object
		RestScheduledProcess result = new RestScheduledProcess(toRestProcessType(scheduledProcess.getType()),
				scheduledProcess.getId(), displayData.getLabel(), scheduledProcess.getCreated(),
				contextConverter.toRest(scheduledProcess.getContext()),
				displayData.getProgressLabel().orElse(null), scheduledProcess.getCompleted().orElse(null),
				scheduledProcess.getLastAttempt().orElse(null), scheduledProcess.getAttempts(),
				scheduledProcess.getCompletedSteps(), scheduledProcess.getTotalSteps().orElse(null),
				restScheduledProcessDataConverter.toRest(scheduledProcess.getProcessData(),
						displayData.getDisplayData()),
				Optional.ofNullable(error).map(errorModelConverter::toRestApplicationError).orElse(null),
				scheduledProcess.getPrioritized().orElse(null), isRunning);

		return result;
	}

	/**
	 * Copies only the id and label of the process type.
	 */
	private RestProcessType toRestProcessType(ProcessType processType) {
		return new RestProcessType(processType.getId(), processType.getLabel());
	}
}
