/*
 * Defines one behaviour override named post-synchronization-artifact-storage that applies to the
 * work-item and containment synchronization styles. It is held in a static constant for direct
 * code use and is also returned as a Spring bean, so both routes yield the same instance.
 */
package com.selvovo.internal.hub.sync;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class IntegrationBehaviourOverrideConfiguration {
    public static final IntegrationBehaviourOverride POST_SYNCHRONIZATION_ARTIFACT_STORAGE = new IntegrationBehaviourOverride(
            "post-synchronization-artifact-storage",
            ImmutableSet.of(SynchronizationIntegrationStylesConfiguration.WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE,
                    SynchronizationIntegrationStylesConfiguration.CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE));

    @Bean
    public IntegrationBehaviourOverride postSynchronizationArtifactStorage() {
        return POST_SYNCHRONIZATION_ARTIFACT_STORAGE;
    }
}
