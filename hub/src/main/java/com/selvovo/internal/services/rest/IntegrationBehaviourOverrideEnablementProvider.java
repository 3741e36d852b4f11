/*
 * Builds the enablement view of one behaviour override: the integration scenarios it can apply to,
 * and which of those already have it set on every integration. getEnablement fetches the override
 * and wraps every listed scenario with its integrations, resolved through IntegrationService. It
 * keeps the scenarios whose integration styles all lie in the override's applicable styles, then
 * narrows those to the ones where each integration already carries the override. Both lists become
 * id/name pairs for the REST model. Every call reads fresh from the services, and nothing is kept
 * between calls.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;
import com.selvovo.hub.integration.IntegrationBehaviourOverrideService;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.services.rest.model.RestIntegrationBehaviourOverrideEnablement;
import com.selvovo.services.rest.model.RestIntegrationBehaviourOverrideEnablement.IntegrationScenarioIdNamePair;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationBehaviourOverrideEnablementProvider {

    private final IntegrationBehaviourOverrideService integrationBehaviourOverrideService;
    private final IntegrationScenarioService integrationScenarioService;
    private final IntegrationService integrationService;

    @Inject
    IntegrationBehaviourOverrideEnablementProvider(IntegrationBehaviourOverrideService integrationBehaviourOverrideService,
            IntegrationScenarioService integrationScenarioService,
            IntegrationService integrationService) {
        this.integrationBehaviourOverrideService = integrationBehaviourOverrideService;
        this.integrationScenarioService = integrationScenarioService;
        this.integrationService = integrationService;
    }

    /**
     * The enabled list is filtered from the applicable one, so it is always a subset of it and
     * keeps the order in which the scenario service listed them.
     */
    RestIntegrationBehaviourOverrideEnablement getEnablement(String overrideId) {
        IntegrationBehaviourOverride override = integrationBehaviourOverrideService.getOverrideWithId(overrideId);
        List<IntegrationScenarioWithIntegrations> applicable = getApplicableIntegrations(override);
        List<IntegrationScenarioWithIntegrations> enabled = applicable.stream()
                .filter(i -> isOverrideEnabledOnScenario(i, override))
                .collect(Collectors.toList());

        return new RestIntegrationBehaviourOverrideEnablement(
                overrideId,
                toIdNamePairs(applicable),
                toIdNamePairs(enabled));
    }

    /**
     * Every scenario's integrations are resolved before filtering, so scenarios that turn out not
     * to be applicable still cost one retrieve per integration id.
     */
    private List<IntegrationScenarioWithIntegrations> getApplicableIntegrations(IntegrationBehaviourOverride override) {
        return integrationScenarioService.list()
                .stream()
                .map(scenario -> new IntegrationScenarioWithIntegrations(scenario))
                .filter(i -> isApplicableToOverride(i, override))
                .collect(Collectors.toList());
    }

    private boolean isApplicableToOverride(IntegrationScenarioWithIntegrations scenario,
            IntegrationBehaviourOverride override) {
        // allMatch is true on an empty stream, so a scenario with no integrations counts as
        // applicable to any override. Example: styles A and B against applicable styles {A} gives
        // false, because B is not contained.
        return scenario.integrations.stream()
                .map(Integration::getIntegrationStyle)
                .allMatch(override.getApplicableIntegrationStyles()::contains);
    }

    private boolean isOverrideEnabledOnScenario(IntegrationScenarioWithIntegrations scenario,
            IntegrationBehaviourOverride override) {
        // Enabled means every integration of the scenario holds the override, compared through
        // contains. A scenario with no integrations also passes here.
        return scenario.integrations.stream()
                .allMatch(i -> i.getBehaviourOverrides().contains(override));
    }

    private List<IntegrationScenarioIdNamePair> toIdNamePairs(List<IntegrationScenarioWithIntegrations> scenarios) {
        return scenarios.stream()
                .map(scenario -> new IntegrationScenarioIdNamePair(
                        scenario.integrationScenario.getId(),
                        scenario.integrationScenario.getName()))
                .collect(Collectors.toList());
    }

    /**
     * Pairs a scenario with its resolved integrations in an immutable list, in the order of
     * getIntegrationIds. A repeated id yields the integration twice. A null scenario fails at
     * construction with NullPointerException.
     */
    private class IntegrationScenarioWithIntegrations {
        final IntegrationScenario integrationScenario;
        final List<Integration> integrations;

        private IntegrationScenarioWithIntegrations(IntegrationScenario integrationScenario) {
            this.integrationScenario = Preconditions.checkNotNull(integrationScenario);

            integrations = integrationScenario.getIntegrationIds()
                    .stream()
                    .map(integrationService::retrieve)
                    .collect(ImmutableList.toImmutableList());
        }
    }
}
