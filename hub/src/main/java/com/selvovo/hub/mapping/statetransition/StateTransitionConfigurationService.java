/*
 * A ConfigurationService typed on String and StateTransitionConfiguration.
 */
package com.selvovo.hub.mapping.statetransition;

import com.selvovo.hub.configuration.ConfigurationService;

public interface StateTransitionConfigurationService
        extends ConfigurationService<String, StateTransitionConfiguration> {
}
