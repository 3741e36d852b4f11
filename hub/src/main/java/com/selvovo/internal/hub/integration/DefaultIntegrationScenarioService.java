/*
 * Stores integration scenarios through the shared configuration service, keyed by scenario id, and
 * finds the scenario that holds a given integration.
 */
package com.selvovo.internal.hub.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultIntegrationScenarioService
        extends AbstractConfigurationService<String, IntegrationScenario>
        implements IntegrationScenarioService {

    @Inject
    public DefaultIntegrationScenarioService(
            ConfigurationManagementService configurationManagmentService) {
        super(configurationManagmentService, IntegrationScenario.class);
    }

    @Override
    protected String getId(IntegrationScenario integrationScenario) {
        return integrationScenario.getId();
    }

    /**
     * Searches scenarios in the order list() returns them and returns the first one whose
     * integration ids contain the id. If an integration sits in several scenarios, the later ones
     * are never returned. With no match it throws NotFoundException, and the message names the id.
     */
    @Override
    public IntegrationScenario findEnclosingIntegrationScenario(String integrationId) {
        checkNotNull(integrationId, "Must provide an integrationId");

        return list().stream()
                .filter(scenario -> scenario.getIntegrationIds().contains(integrationId))
                .findFirst()
                .orElseThrow(() -> new NotFoundException(
                        MessageFormat.format("Could not find associated integration scenario containing integration with id {0}",
                                integrationId)));
    }

}
