/*
 * Builds the label shown for a scheduled move-integration-data process. It checks that the process
 * is of MoveIntegrationDataProcess.TYPE and reads its MoveIntegrationDataProcessModel. It then
 * names the source and target integrations of the first data model. It falls back to the process
 * type's label when there are no models, and to the raw id when an integration can no longer be
 * retrieved.
 */
package com.selvovo.internal.hub.integration.data.move;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.data.move.MoveIntegrationDataModel;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MoveIntegrationDataProcessDisplayDataFactory implements ScheduledProcessDisplayDataFactory {

	private final LabelProvider labelProvider;
	private final IntegrationService integrationService;

	@Inject
	MoveIntegrationDataProcessDisplayDataFactory(LabelProvider labelProvider, IntegrationService integrationService) {
		this.labelProvider = labelProvider;
		this.integrationService = integrationService;
	}

	@Override
	public ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess) {
		Preconditions.checkNotNull(scheduledProcess, "must provide scheduledProcess");
		// Any other type fails with IllegalArgumentException. supportsType performs the same test
		// and can be called beforehand.
		Preconditions.checkArgument(supportsType(scheduledProcess.getType()), "scheduledProcess must be of type \"%s\"",
				MoveIntegrationDataProcess.TYPE.getId());

		// Class.cast throws ClassCastException if the process data belongs to another class.
		MoveIntegrationDataProcessModel processModel = MoveIntegrationDataProcessModel.class.cast(scheduledProcess
				.getProcessData());
		if (processModel.getModels().isEmpty()) {
			return createDataWithLabel(scheduledProcess.getType().getLabel());
		}
		// Only the first model names the move. Lists built by
		// MoveIntegrationDataModelConverter.toDataModel start with the model for the requested
		// source and target integrations.
		MoveIntegrationDataModel model = processModel.getModels().get(0);
		String sourceIntegrationLabel = getLabel(model.getSourceIntegrationId());
		String targetIntegrationLabel = getLabel(model.getTargetIntegrationId());
		return createDataWithLabel(MessageFormat.format("Moving routes from \"{0}\" to \"{1}\".", sourceIntegrationLabel,
				targetIntegrationLabel));
	}

	@Override
	public boolean supportsType(ProcessType type) {
		return MoveIntegrationDataProcess.TYPE.equals(type);
	}

	private String getLabel(String integrationId) {
		try {
			return labelProvider.getLabel(integrationService.retrieve(integrationId));
		} catch (NotFoundException e) {
			// A deleted integration still gets a label, so a missing integration does not fail the
			// display. For example, id abc becomes "abc (No longer available)".
			return MessageFormat.format("{0} (No longer available)", integrationId);
		}
	}

	private ScheduledProcessDisplayData createDataWithLabel(String label) {
		return new ScheduledProcessDisplayData(label, Optional.empty(), new ArrayList<>());
	}

}
