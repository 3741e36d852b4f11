package com.selvovo.hub.integration;

import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.exceptions.NotFoundException;

/**
 * Stores the configured {@link IntegrationScenario}s, keyed by id.
 */
public interface IntegrationScenarioService extends ConfigurationService<String, IntegrationScenario> {

    /**
     * @return the scenario that lists the integration with the given id
     * @throws NotFoundException
     *             when no scenario lists it
     */
    IntegrationScenario findEnclosingIntegrationScenario(String integrationId) throws NotFoundException;
}
