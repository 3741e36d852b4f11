/*
 * Checks that the licensed feature declared by an integration's style is licensed, returning
 * either an empty list or a single error that blocks services and names the feature's label.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Validates that the feature needed for each integration style is licensed
 * 
 */
@Component
class IntegrationLicensedFeatureValidationRule extends IntegrationValidationRule {

	private final LicensedFeatureService licensedFeatureService;

	@Inject
	IntegrationLicensedFeatureValidationRule(HubContextService contextService,
			LicensedFeatureService licensedFeatureService) {
		super(contextService);
		this.licensedFeatureService = checkNotNull(licensedFeatureService);
	}

	@Override
	public List<ApplicationError> validate(Integration integration) {
		// A missing style makes checkNotNull throw NullPointerException instead of producing an
		// ApplicationError.
		IntegrationStyle integrationStyle = checkNotNull(integration.getIntegrationStyle());

		LicensedFeature<?> integrationFeature = integrationStyle.getLicencedFeature();

		// The feature comes from the style alone, so every integration of an unlicensed style gets
		// this error regardless of its collections.
		if (!licensedFeatureService.isLicensed(integrationFeature)) {
			String errorMessage = MessageFormat.format("The following feature is not licensed: {0}.",
					integrationFeature.getLabel());

			// The same processing service lifecycle error type is used whatever the style.
			return Collections.singletonList(newErrorBuilder(
					ApplicationErrorType.PROCESSING_SERVICE_LIFECYCLE_INTEGRATION_NOT_LICENSED, integration)
					.impact(ErrorImpact.BLOCKS_SERVICES).detailMessage(errorMessage).create());
		}
		return Collections.emptyList();
	}
}
