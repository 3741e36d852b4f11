/*
 * Registers two Spring beans that each describe a configuration type, one for IntegrationScenario
 * and one for Integration, each built from a fixed identifier, a display label and the model
 * class.
 */
package com.selvovo.internal.hub.integration;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class IntegrationConfigurationTypeConfiguration {
    /**
     * Identifier for {@link #integrationConfigurationType()}.
     */
    private static final String INTEGRATION_TYPE_ID = "com.selvovo.services.integration";

    /**
     * Identifier for {@link #integrationScenarioConfigurationType()}.
     */
    private static final String INTEGRATION_SCENARIO_TYPE_ID = "com.selvovo.services.integrationScenario";

    /**
     * Configuration type to represent an {@link IntegrationScenario}.
     *
     */
    @Bean
    public ConfigurationType integrationScenarioConfigurationType() {
        // Both beans have the same return type, ConfigurationType, so a single-valued injection of
        // that type must select one by bean name, which is the method name.
        return ConfigurationType.create(INTEGRATION_SCENARIO_TYPE_ID, "Integration Scenario",
                IntegrationScenario.class);
    }

    /**
     * Configuration type to represent a {@link Integration}.
     *
     */
    @Bean
    public ConfigurationType integrationConfigurationType() {
        // The label "Integration" and the class Integration are paired with INTEGRATION_TYPE_ID
        // here.
        return ConfigurationType.create(INTEGRATION_TYPE_ID, "Integration", Integration.class);
    }

}
