/*
 * Spring configuration that publishes an artifact-handle serializer bound to the injected
 * connector registry.
 */
package com.selvovo.internal.services.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class ArtifactHandleSerializerConfiguration {

    private final ConnectorRegistry connectorRegistry;

    @Inject
    ArtifactHandleSerializerConfiguration(ConnectorRegistry connectorRegistry) {
        this.connectorRegistry = checkNotNull(connectorRegistry);
    }

    @Bean
    public ArtifactHandleSerializer artifactHandleSerializer() {
        // Hands the injected connector registry to the serializer's factory method; the registry
        // was null-checked in the constructor.
        return ArtifactHandleSerializer.instance(connectorRegistry);
    }

}
