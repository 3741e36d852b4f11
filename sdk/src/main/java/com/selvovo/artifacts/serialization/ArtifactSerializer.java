package com.selvovo.artifacts.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;

/**
 * Serializes an artifact to JSON and back; reading resolves the connector of the artifact's
 * repository in the registry.
 */
public class ArtifactSerializer extends Serializer<Artifact> {
	private final ConnectorRegistry connectorRegistry;

	private ArtifactSerializer(ConnectorRegistry connectorRegistry) {
		super(Artifact.class);
		// A null registry fails here, not on first use of the Gson.
		this.connectorRegistry = checkNotNull(connectorRegistry);
	}

	public static ArtifactSerializer instance(ConnectorRegistry connectorRegistry) {
		return new ArtifactSerializer(connectorRegistry);
	}

	@Override
	protected void configure(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.artifactFactory(connectorRegistry));
		// Registered as well, so any ArtifactHandle this Gson meets is written and read with the
		// same registry.
		gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
	}
}
