/*
 * Translates integration scenarios between the REST model and the service model. Incoming data is
 * written onto a scenario builder that the caller supplies. Outgoing conversion looks up every
 * integration id through the integration service and hands each result to the integration
 * converter, producing either the full or the minimal REST integration form. A separate method
 * picks from a REST scenario only the integrations that already have ids and converts them back to
 * service integrations.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioBuilder;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.services.rest.model.RestIntegration;
import com.selvovo.services.rest.model.RestIntegrationScenario;
import com.selvovo.services.rest.model.RestMinimalIntegration;
import com.selvovo.services.rest.model.RestMinimalIntegrationScenario;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class IntegrationScenarioConverter {

    private final IntegrationConverter integrationConverter;
    private final IntegrationService integrationService;

    @Inject
    IntegrationScenarioConverter(IntegrationConverter integrationConverter,
            IntegrationService integrationService) {
        this.integrationConverter = integrationConverter;
        this.integrationService = integrationService;
    }

    /**
     * @param restIntegrationScenario
     *            javabean representation of the object to marshal to the integrationScenario
     * @param integrationIds
     *            the ids of the integrations belonging to the scenario
     * @param integrationScenarioBuilder
     *            the IntegrationScenarioBuilder to bind the values of restIntegrationScenario to
     */
    public void marshalToIntegrationScenario(RestIntegrationScenario restIntegrationScenario,
            List<String> integrationIds,
            IntegrationScenarioBuilder integrationScenarioBuilder) {
        // Only id, name, description and the given ids are set; the integrations listed inside the
        // REST scenario are not read here, so callers must pass the ids separately. The builder is
        // changed in place and nothing is created.
        integrationScenarioBuilder
                .id(restIntegrationScenario.getId())
                .name(restIntegrationScenario.getName())
                .description(restIntegrationScenario.getDescription());

        integrationScenarioBuilder.integrationIds(integrationIds);
    }

    public RestIntegrationScenario toRestIntegrationScenario(@NonNull IntegrationScenario integrationScenario) {
        RestIntegrationScenario restIntegrationScenario = new RestIntegrationScenario();

        restIntegrationScenario.setId(integrationScenario.getId());
        restIntegrationScenario.setName(integrationScenario.getName());
        restIntegrationScenario.setDescription(integrationScenario.getDescription());

        List<RestIntegration> integrations;

        // Each id is null-checked before lookup, so a null id fails with NullPointerException here
        // rather than inside the service; the resulting integrations follow the scenario's id
        // order.
        integrations = integrationScenario.getIntegrationIds().stream()
                .peek(Objects::<String>requireNonNull)
                .map(integrationService::retrieve)
                .map(integrationConverter::toRestIntegration).collect(Collectors.toList());

        restIntegrationScenario.setIntegrations(integrations);

        return restIntegrationScenario;
    }

    public RestMinimalIntegrationScenario toRestMinimalIntegrationScenario(@NonNull IntegrationScenario integrationScenario) {
        RestMinimalIntegrationScenario restIntegrationScenario = new RestMinimalIntegrationScenario();

        restIntegrationScenario.setId(integrationScenario.getId());
        restIntegrationScenario.setName(integrationScenario.getName());
        restIntegrationScenario.setDescription(integrationScenario.getDescription());

        List<RestMinimalIntegration> integrations;

        // Same lookup as the full conversion, but each retrieved integration is reduced to its
        // minimal REST form.
        integrations = integrationScenario.getIntegrationIds().stream()
                .peek(Objects::<String>requireNonNull)
                .map(integrationService::retrieve)
                .map(integrationConverter::toRestMinimalIntegration).collect(Collectors.toList());

        restIntegrationScenario.setIntegrations(integrations);

        return restIntegrationScenario;
    }

    public List<Integration> getIntegrationsToUpdate(RestIntegrationScenario restIntegrationScenario) {
        // A null integration list is rejected by the precondition helper. The result is immutable:
        // for example, a list holding two saved integrations and one new one yields only the two
        // saved ones.
        return WebServicePreconditions.validateNotNull(restIntegrationScenario.getIntegrations(),
                "Must provide integrations").stream()
                        // Filter out new integration (those without IDs)
                        .filter(integration -> integration.getId() != null)
                        .map(integrationConverter::toIntegration)
                        .collect(ImmutableList.toImmutableList());
    }
}
