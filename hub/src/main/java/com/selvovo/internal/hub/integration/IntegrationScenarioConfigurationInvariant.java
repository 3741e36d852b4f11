/*
 * Validates an IntegrationScenario by requiring a non-empty name; any other scenario gets back a
 * status holding no errors.
 */
package com.selvovo.internal.hub.integration;

import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.integration.IntegrationScenario;

import org.springframework.stereotype.Component;

/**
 * Defines a {@link ConfigurationInvariant} for {@link IntegrationScenario}.
 *
 */
@Component
public class IntegrationScenarioConfigurationInvariant extends ConfigurationInvariant<IntegrationScenario> {

    @Override
    public ValidationStatus validate(IntegrationScenario element) {
        ValidationStatus status = new ValidationStatus();

        // Both null and "" fail this check, while a whitespace-only name such as " " passes.
        if (Strings.isNullOrEmpty(element.getName())) {
            // An empty field array attaches no fields to the error.
            status.addError("Name must be specified.", new Field<?>[0]);
        }

        return status;
    }

}
