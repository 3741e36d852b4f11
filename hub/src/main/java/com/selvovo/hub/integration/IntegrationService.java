package com.selvovo.hub.integration;

import com.selvovo.hub.configuration.ConfigurationService;

import java.util.List;

/**
 * Stores the configured {@link Integration}s, keyed by id, and answers questions about their styles and their place
 * in the enclosing {@link IntegrationScenario}.
 */
public interface IntegrationService extends ConfigurationService<String, Integration> {

    /**
     * @return the integrations whose style has the id of the given style
     */
    List<Integration> listIntegrationsWithStyle(IntegrationStyle style);

    /**
     * @return true when both sides of the integration's style only allow work item collections
     */
    boolean isWorkItemIntegration(Integration integration);

    /**
     * @return true when both sides of the integration's style only allow container collections
     */
    boolean isContainerIntegration(Integration integration);

    /**
     * @return the container integrations of the scenario that holds the given integration, in scenario order
     */
    List<Integration> findContainerIntegrationsInEnclosingScenario(Integration integration);

    /**
     * @return the container integrations listed before the given integration in its scenario
     */
    List<Integration> findParentContainerIntegrationsInEnclosingScenario(Integration integration);
}
