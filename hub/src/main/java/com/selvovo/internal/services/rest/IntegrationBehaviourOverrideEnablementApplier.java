/*
 * Turns a REST enablement request for one behaviour override into updates of integrations. For
 * each scenario listed as applicable, every integration in it gains the override when the scenario
 * is also listed as enabled, and loses it otherwise. Only integrations whose override set actually
 * changes are written back. Each integration is first checked against the override's allowed
 * integration styles.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;
import com.selvovo.hub.integration.IntegrationBehaviourOverrideService;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.services.rest.model.RestIntegrationBehaviourOverrideEnablement;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationBehaviourOverrideEnablementApplier {

    private final IntegrationBehaviourOverrideService integrationBehaviourOverrideService;
    private final IntegrationScenarioService integrationScenarioService;
    private final IntegrationService integrationService;
    private final LabelProvider labelProvider;

    @Inject
    IntegrationBehaviourOverrideEnablementApplier(
            IntegrationBehaviourOverrideService integrationBehaviourOverrideService,
            IntegrationScenarioService integrationScenarioService, IntegrationService integrationService,
            LabelProvider labelProvider) {
        this.integrationBehaviourOverrideService = integrationBehaviourOverrideService;
        this.integrationScenarioService = integrationScenarioService;
        this.integrationService = integrationService;
        this.labelProvider = labelProvider;
    }

    void applyEnablement(RestIntegrationBehaviourOverrideEnablement enablement) {
        IntegrationBehaviourOverride override = integrationBehaviourOverrideService
                .getOverrideWithId(enablement.getOverrideId());
        // Ids are collected into sets, so a scenario listed twice in the request is handled once.
        Set<String> applicableScenarioIds = extractIds(enablement.getApplicableScenarios());
        Set<String> enabledScenarioIds = extractIds(enablement.getEnabledScenarios());

        // Only applicable scenarios are touched. With applicable {A, B} and enabled {B, C}, A
        // loses the override, B gains it, and C is ignored.
        applicableScenarioIds.forEach(id -> applyOverride(id, override, enabledScenarioIds.contains(id)));
    }

    private Set<String> extractIds(
            List<RestIntegrationBehaviourOverrideEnablement.IntegrationScenarioIdNamePair> scenarios) {
        return scenarios.stream().map(RestIntegrationBehaviourOverrideEnablement.IntegrationScenarioIdNamePair::getId)
                .collect(Collectors.toSet());

    }

    private void applyOverride(String integrationScenarioId, IntegrationBehaviourOverride override, boolean isEnabled) {
        // Integrations are retrieved, changed and updated one at a time. If validation throws for
        // one, integrations already updated earlier in this call keep their new state.
        integrationScenarioService.retrieve(integrationScenarioId).getIntegrationIds().stream()
                .map(integrationService::retrieve)
                .map(i -> applyOverride(i, override, isEnabled))
                .flatMap(Optional::stream)
                .forEach(integrationService::update);
    }

    private Optional<Integration> applyOverride(Integration integration, IntegrationBehaviourOverride override,
            boolean isEnabled) {
        validateOverrideIsApplicable(integration, override);

        // A new HashSet is built so the integration's own set is left as is; the change reaches
        // storage only through the rebuilt integration.
        Set<IntegrationBehaviourOverride> overrides = new HashSet<>(integration.getBehaviourOverrides());

        // Set.add returns false when the override is already present, and remove returns false
        // when it is absent. A request matching the current state therefore yields no update.
        Function<IntegrationBehaviourOverride, Boolean> apply = isEnabled ? overrides::add : overrides::remove;
        boolean hasChanges = apply.apply(override);

        return hasChanges
                ? Optional.of(integration.copy().behaviourOverrides(overrides).create())
                : Optional.empty();
    }

    private void validateOverrideIsApplicable(Integration integration, IntegrationBehaviourOverride override) {
        // A style outside the override's list stops the whole call with the validation exception,
        // which names the override id and the integration label.
        if (!override.getApplicableIntegrationStyles().contains(integration.getIntegrationStyle())) {
            throw ValidationStatus.builder()
                    .add("Override \"{0}\" cannot be applied to integration \"{1}\"", override.getId(),
                            labelProvider.getLabel(integration))
                    .toException();
        }
    }
}
