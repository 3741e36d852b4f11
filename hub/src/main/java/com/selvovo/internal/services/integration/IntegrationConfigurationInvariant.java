/*
 * Reports an integration that uses the same collection id as both a source and a target, recording
 * the problem in a ValidationStatus rather than throwing.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.integration.Integration;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationConfigurationInvariant extends ConfigurationInvariant<Integration> {
	private final LabelProvider labelProvider;

	@Inject
	IntegrationConfigurationInvariant(LabelProvider labelProvider) {
		this.labelProvider = checkNotNull(labelProvider);
	}

	@Override
	public ValidationStatus validate(Integration integration) {
		ValidationStatus status = new ValidationStatus();
		validateDisjointSourceAndTargetCollections(status, integration);
		return status;
	}

	/**
	 * Compares every source id with every target id and returns at the first match, so several
	 * shared collections still give a single error naming the integration's label. Empty source or
	 * target lists pass.
	 */
	private void validateDisjointSourceAndTargetCollections(ValidationStatus status, Integration integration) {
		for (String sourceCollectionId : integration.getLeftCollectionIds()) {
			for (String targetCollectionId : integration.getRightCollectionIds()) {
				if (sourceCollectionId.equals(targetCollectionId)) {
					status.addError(
							MessageFormat
									.format("{0} cannot use a collection as both a source and a target.",
											labelProvider.getLabel(integration)));
					return;
				}
			}
		}
	}
}
