/*
 * Serializes LogicalArtifact values with Gson and is set up as a Spring component that receives a
 * ConnectorRegistry by injection. The base Serializer is given the LogicalArtifact class.
 * configure registers the artifact model, logical artifact and artifact handle adapter factories
 * on the builder.
 */
package com.selvovo.hub.artifactmodel.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.Serializer;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.internal.hub.artifactmodel.serialization.ArtifactModelTypeAdapterFactory;
import com.selvovo.internal.hub.artifactmodel.serialization.LogicalArtifactTypeAdapter;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LogicalArtifactSerializer extends Serializer<LogicalArtifact> {
	private final ConnectorRegistry connectorRegistry;

	@Override
	protected void configure(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new ArtifactModelTypeAdapterFactory());
		gsonBuilder.registerTypeAdapterFactory(LogicalArtifactTypeAdapter.typeAdapterFactory());
		gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
	}

	@Inject
	protected LogicalArtifactSerializer(ConnectorRegistry connectorRegistry) {
		super(LogicalArtifact.class);
		// Rejects a null registry with a NullPointerException at construction time.
		this.connectorRegistry = Preconditions.checkNotNull(connectorRegistry);
	}

}
