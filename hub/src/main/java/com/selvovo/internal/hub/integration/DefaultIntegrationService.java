/*
 * Stores integrations through the shared configuration service, keyed by id, and classifies them
 * by the collection types their style allows. An integration counts as work-item or container when
 * both sides of its style constraints include only that repository collection type. Container
 * integrations are looked up within the enclosing scenario through the scenario service. The
 * scenario's integration order is kept, and that order also decides which integrations count as
 * parents.
 */
package com.selvovo.internal.hub.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.collection.CollectionType;
import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleConstraints;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultIntegrationService extends AbstractConfigurationService<String, Integration> implements
        IntegrationService {

    private final IntegrationScenarioService integrationScenarioService;

    @Inject
    public DefaultIntegrationService(
            ConfigurationManagementService configurationManagementService,
            IntegrationScenarioService integrationScenarioService) {
        super(configurationManagementService, Integration.class);
        this.integrationScenarioService = checkNotNull(integrationScenarioService);
    }

    @Override
    protected String getId(Integration integration) {
        return integration.getId();
    }

    /**
     * Compares style ids rather than style objects.
     */
    @Override
    public List<Integration> listIntegrationsWithStyle(IntegrationStyle style) {
        checkNotNull(style, "Must provide style");
        return list().stream()
                .filter(input -> style.getId().equals(input.getIntegrationStyle().getId()))
                .collect(Collectors.toList());
    }

    @Override
    public boolean isWorkItemIntegration(Integration integration) {
        return isIntegrationWithCollectionType(integration, RepositoryCollectionType.WORK_ITEM);
    }

    @Override
    public boolean isContainerIntegration(Integration integration) {
        return isIntegrationWithCollectionType(integration, RepositoryCollectionType.CONTAINER);
    }

    /**
     * Retrieves each integration id of the enclosing scenario in scenario order and keeps the
     * container ones.
     */
    @Override
    public List<Integration> findContainerIntegrationsInEnclosingScenario(Integration integration) {
        return integrationScenarioService.findEnclosingIntegrationScenario(integration.getId()).getIntegrationIds()
                .stream()
                .map(this::retrieve)
                .filter(this::isContainerIntegration)
                .collect(Collectors.toList());
    }

    /**
     * Keeps the containers that come before this integration in scenario order. If the integration
     * is not among them, for instance because it is not a container itself, the whole list is
     * returned. Example: for a scenario [A, B, C] of containers, integration B gives [A]. If B is
     * a work-item integration instead, the result is [A, C].
     */
    @Override
    public List<Integration> findParentContainerIntegrationsInEnclosingScenario(Integration integration) {
        List<Integration> parentContainerIntegrations = findContainerIntegrationsInEnclosingScenario(integration);
        int index = findIndexOfIntegration(integration, parentContainerIntegrations);
        if (index != -1) {
            parentContainerIntegrations = parentContainerIntegrations.subList(0, index);
        }
        return parentContainerIntegrations;
    }

    /**
     * Matches by id and returns -1 when the integration is absent.
     */
    private int findIndexOfIntegration(Integration integration, List<Integration> integrations) {
        return integrations.stream()
                .map(Integration::getId)
                .collect(Collectors.toList())
                .indexOf(integration.getId());
    }

    private boolean isIntegrationWithCollectionType(Integration integration, RepositoryCollectionType type) {
        IntegrationStyleConstraints constraints = integration.getIntegrationStyle().getConstraints();
        return onlyHasRepositoryCollectionType(constraints.getLeftCollectionType(), type)
                && onlyHasRepositoryCollectionType(constraints.getRightCollectionType(), type);
    }

    /**
     * allMatch on an empty set is true, so a side that includes no repository collection types
     * passes for any type, and such an integration can count as both work-item and container.
     */
    private boolean onlyHasRepositoryCollectionType(CollectionType collectionType, RepositoryCollectionType type) {
        return collectionType.getIncludedRepositoryCollectionTypes().stream()
                .allMatch(type::equals);
    }

}
