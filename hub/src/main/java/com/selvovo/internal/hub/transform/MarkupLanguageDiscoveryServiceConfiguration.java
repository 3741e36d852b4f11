/*
 * Exposes a MarkupLanguageDiscoveryService bean that MarkupLanguageDiscoveryService.create builds
 * from the injected ConnectorRegistry.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration for MarkupLanguageDiscoveryService
 */
@Configuration
public class MarkupLanguageDiscoveryServiceConfiguration {

    /**
     * Required at construction; checkNotNull rejects null before any bean method can use it.
     */
    private final ConnectorRegistry connectorRegistry;

    @Inject
    MarkupLanguageDiscoveryServiceConfiguration(ConnectorRegistry connectorRegistry) {
        super();
        this.connectorRegistry = Preconditions.checkNotNull(connectorRegistry);
    }

    @Bean
    public MarkupLanguageDiscoveryService markupLanguageDiscoveryService() {
        return MarkupLanguageDiscoveryService.create(connectorRegistry);
    }
}
