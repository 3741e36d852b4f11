/*
 * Registers the state transition and entity mapping configuration types as Spring beans. Each type
 * is built once as a public constant that pairs a fixed id string and a display label with the
 * class holding its settings. The bean methods hand back those constants.
 */
package com.selvovo.hub.mapping;

import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MappingConfigurationTypeConfiguration {

    private static final String ARTIFACT_ENTITY_MAPPING_MODEL_TYPE_ID = "com.selvovo.services.mapping.artifactEntityMapping";
    private static final String STATE_TRANSITION_CONFIGURATION_TYPE_ID = "com.selvovo.services.mapping.stateTransitionConfiguration";

    public static final ConfigurationType STATE_TRANSITION_MODEL_TYPE = ConfigurationType.create(
            STATE_TRANSITION_CONFIGURATION_TYPE_ID, "State Transition", StateTransitionConfiguration.class);

    public static final ConfigurationType ARTIFACT_ENTITY_MAPPING_MODEL_TYPE = ConfigurationType.create(
            ARTIFACT_ENTITY_MAPPING_MODEL_TYPE_ID, "Entity Mapping", ArtifactAndModelMapping.class);

    /**
     * Returns the shared constant rather than a new instance, so the injected bean and any direct
     * use of the field are the same object.
     */
    @Bean
    public ConfigurationType stateTransitionConfigurationType() {
        return STATE_TRANSITION_MODEL_TYPE;
    }

    @Bean
    public ConfigurationType entityMappingConfigurationType() {
        return ARTIFACT_ENTITY_MAPPING_MODEL_TYPE;
    }
}
