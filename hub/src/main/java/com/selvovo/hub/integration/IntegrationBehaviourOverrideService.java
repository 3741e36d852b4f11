/*
 * Resolves behaviour overrides by id from the full set Spring injects, which is copied once at
 * construction. A lookup that fails throws NotFoundException, and its message lists every known id
 * to help diagnose misconfiguration.
 */
package com.selvovo.hub.integration;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationBehaviourOverrideService {

    private final Set<IntegrationBehaviourOverride> integrationBehaviourOverrides;

    @Inject
    IntegrationBehaviourOverrideService(Set<IntegrationBehaviourOverride> integrationBehaviourOverrides) {
        this.integrationBehaviourOverrides = ImmutableSet.copyOf(integrationBehaviourOverrides);
    }

    /**
     * Returns the first override whose id matches. When any overrides exist, overrideId must not
     * be null, because equals is called on it.
     */
    public IntegrationBehaviourOverride getOverrideWithId(String overrideId) throws NotFoundException {
        return integrationBehaviourOverrides.stream()
                .filter(override -> overrideId.equals(override.getId()))
                .findFirst().orElseThrow(() -> createNotFoundException(overrideId));
    }

    private NotFoundException createNotFoundException(String overrideId) {
        // Wraps each id in quotes and joins them, so ids x and y render as "x", "y" inside the
        // message.
        String overrideIds = integrationBehaviourOverrides.stream()
                .map(IntegrationBehaviourOverride::getId)
                .collect(Collectors.joining("\", \"", "\"", "\""));
        return new NotFoundException(MessageFormat.format(
                "No override with id \"{0}\" exists. Known overrides are: {1}.",
                overrideId, overrideIds));
    }
}
