/*
 * Exposes StateTransitionConfiguration objects through AbstractConfigurationService, keyed by each
 * configuration's id. Unlike the artifact mapping service, it does not override validate.
 */
package com.selvovo.internal.hub.mapping;

import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * The class is package-private, so outside this package it is reachable only through the
 * StateTransitionConfigurationService interface, for example by Spring injection.
 */
@Component
class DefaultStateTransitionConfigurationService
        extends AbstractConfigurationService<String, StateTransitionConfiguration>
        implements StateTransitionConfigurationService {

    @Inject
    public DefaultStateTransitionConfigurationService(ConfigurationManagementService configurationManagementService) {
        super(configurationManagementService, StateTransitionConfiguration.class);
    }

    @Override
    protected String getId(StateTransitionConfiguration configuration) {
        return configuration.getId();
    }
}
