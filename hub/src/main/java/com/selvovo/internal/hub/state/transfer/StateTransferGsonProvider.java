/*
 * Builds the Gson used to serialize and deserialize state-transfer data. It applies a shared base
 * configuration, then registers type adapter factories for artifacts, artifact handles, logical
 * artifacts and artifact models, and enables pretty printing. Each get call constructs a fresh
 * Gson; callers that want a single instance must cache it themselves.
 */
package com.selvovo.internal.hub.state.transfer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.spi.GsonBuilderConfigurator;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;
import com.selvovo.hub.artifactmodel.serialization.ArtifactModelTypeAdapterFactories;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Provides the {@link Gson} object for tasks that involve state transfer.
 */
@Component
public class StateTransferGsonProvider implements Provider<Gson> {
	private final ConnectorRegistry connectorRegistry;

	@Inject
	public StateTransferGsonProvider(ConnectorRegistry connectorRegistry) {
		this.connectorRegistry = connectorRegistry;
	}

	@Override
	public Gson get() {
		GsonBuilder builder = new GsonBuilder();
		// The shared configuration goes onto the builder first, so the state-transfer factories
		// below are added on top of it.
		GsonBuilderConfigurator.create().configure(builder);

		// The artifact and handle adapters are built from the connector registry; the two
		// artifact-model factories need no arguments.
		builder.registerTypeAdapterFactory(TypeAdapterFactories.artifactFactory(connectorRegistry));
		builder.registerTypeAdapterFactory(TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
		builder.registerTypeAdapterFactory(ArtifactModelTypeAdapterFactories.logicalArtifactTypeAdapterFactory());
		builder.registerTypeAdapterFactory(ArtifactModelTypeAdapterFactories.artifactModelTypeAdapterFactory());

		return builder.setPrettyPrinting().create();
	}
}
