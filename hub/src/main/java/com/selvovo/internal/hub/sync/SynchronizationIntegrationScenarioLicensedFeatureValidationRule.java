/*
 * Checks an integration scenario against licensing. validate looks up each integration id through
 * IntegrationService and counts the integrations that use the containment synchronization style.
 * If there is more than one and the heterogeneous containment feature is not licensed, it returns
 * a single blocking error. That error lists all the scenario's integrations as cause context.
 * Otherwise it returns an empty immutable list. The three injected services are only read, so the
 * rule keeps no state between calls.
 */
package com.selvovo.internal.hub.sync;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.sync.SyncFeatures;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.stereotype.Component;

@Component
public class SynchronizationIntegrationScenarioLicensedFeatureValidationRule extends ValidationRule<IntegrationScenario> {

	private final LicensedFeatureService licensedFeatureService;
	private final IntegrationService integrationService;
	private final HubContextService contextService;

	@Inject
	SynchronizationIntegrationScenarioLicensedFeatureValidationRule(LicensedFeatureService licensedFeatureService,
			IntegrationService integrationService, HubContextService contextService) {
		super();
		this.licensedFeatureService = licensedFeatureService;
		this.integrationService = integrationService;
		this.contextService = contextService;
	}

	@NonNull
	@Override
	public List<ApplicationError> validate(IntegrationScenario integrationScenario) {
		List<Integration> integrations = getIntegrations(integrationScenario);

		// Both conditions must hold to fail. A single containment integration passes, and so do
		// several if the feature is licensed. Example: styles [containment, containment, work
		// item] count 2, so an unlicensed feature yields the error.
		if (hasMultipleContainerIntegrations(integrations) && !isHeterogeneousContainmentLicensed()) {
			return ImmutableList.of(createError(integrations));
		}

		return ImmutableList.of();
	}

	private List<Integration> getIntegrations(IntegrationScenario integrationScenario) {
		// Ids are resolved in scenario order with one retrieve call per id, so a duplicate id
		// yields duplicate entries and is counted twice below.
		return integrationScenario.getIntegrationIds().stream().map(integrationService::retrieve)
				.collect(Collectors.toList());
	}

	/**
	 * Styles are compared by equals against the shared constant; the strict > 1 lets exactly one
	 * containment integration through without the license.
	 */
	private boolean hasMultipleContainerIntegrations(List<Integration> integrations) {
		return integrations
				.stream()
				.map(Integration::getIntegrationStyle)
				.filter(Predicate.isEqual(
						SynchronizationIntegrationStylesConfiguration.CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE))
				.count() > 1;
	}

	private boolean isHeterogeneousContainmentLicensed() {
		return licensedFeatureService.isLicensed(SyncFeatures.HETEROGENEOUS_CONTAINMENT_FEATURE);
	}

	private @NonNull ApplicationError createError(List<Integration> affectedIntegrations) {
		String message = MessageFormat.format("The integration cannot be run as {0} is configured, but not licensed",
				SyncFeatures.HETEROGENEOUS_CONTAINMENT_FEATURE.getLabel());

		// The cause context carries every integration of the scenario, not only the containment
		// ones, and the impact marks the error as blocking services.
		return ApplicationError
				.builder(ApplicationErrorType.PROCESSING_SERVICE_LIFECYCLE_INTEGRATION_NOT_LICENSED)
				.causeContext(contextService.create(affectedIntegrations.toArray()))
				.detailMessage(message)
				.impact(ErrorImpact.BLOCKS_SERVICES)
				.create();
	}

}
