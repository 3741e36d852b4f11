/*
 * Spring configuration that publishes an ArtifactSerializer bean built from the ConnectorRegistry
 * given to the constructor.
 */
package com.selvovo.internal.services.sql.serialization;

import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.ArtifactSerializer;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArtifactSerializerProvider {

	@Inject
	public ArtifactSerializerProvider(ConnectorRegistry connectorRegistry) {
		this.connectorRegistry = connectorRegistry;
	}

	@Bean
	public ArtifactSerializer artifactSerializer() {
		// The serializer is built from the registry that was captured when this configuration was
		// constructed.
		return ArtifactSerializer.instance(connectorRegistry);
	}

	private final ConnectorRegistry connectorRegistry;
}
