/*
 * Registers a bean that pairs the SCM create integration style constant with the synchronization
 * observe-event generation service class; no such mapping is registered here for the update style.
 */
package com.selvovo.internal.hub.scm;

import com.selvovo.hub.sync.services.SynchronizationObserveEventGenerationService;
import com.selvovo.services.artifact.event.ObserveEventIntegrationStyleMapping;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ScmObserveEventIntegrationStyleMappingConfiguration {

    @Bean
    public ObserveEventIntegrationStyleMapping scmIntegrationStyleEventGenerationServiceMapping() {
        return new ObserveEventIntegrationStyleMapping(ScmIntegrationStyleConfiguration.SCM_CREATE_INTEGRATION_STYLE,
                SynchronizationObserveEventGenerationService.class);
    }

}
