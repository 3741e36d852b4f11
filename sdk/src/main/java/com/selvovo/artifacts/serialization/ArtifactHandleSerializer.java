package com.selvovo.artifacts.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;

/**
 * Serializes an artifact handle to JSON and back; reading resolves the connector of the handle's
 * repository in the registry.
 */
@SuppressWarnings("rawtypes")
public class ArtifactHandleSerializer extends Serializer<ArtifactHandle> {
	private final ConnectorRegistry connectorRegistry;

	/**
	 * Private: instances come from instance(), which makes a new serializer for each call.
	 */
	private ArtifactHandleSerializer(ConnectorRegistry connectorRegistry) {
		super(ArtifactHandle.class);
		this.connectorRegistry = checkNotNull(connectorRegistry);
	}

	public static ArtifactHandleSerializer instance(ConnectorRegistry connectorRegistry) {
		return new ArtifactHandleSerializer(connectorRegistry);
	}

	@Override
	protected void configure(GsonBuilder gsonBuilder) {
		// This is registered after the shared configuration, so it takes precedence over it for
		// handles. The registry resolves each handle's connector on read.
		gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
	}
}
