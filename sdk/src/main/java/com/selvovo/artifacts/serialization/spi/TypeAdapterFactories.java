package com.selvovo.artifacts.serialization.spi;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.types.ArtifactHandleTypeAdapter;
import com.selvovo.artifacts.serialization.types.ArtifactTypeAdapter;
import com.selvovo.artifacts.serialization.types.SearchDefinitionTypeAdapter;

/**
 * Type adapter factories for SDK types that need more than the shared configuration of
 * {@link GsonBuilderConfigurator}.
 */
public final class TypeAdapterFactories {

	private TypeAdapterFactories() {
	}

	/**
	 * Adapters for artifacts, read back with the handle schema of the connector of their
	 * repository.
	 */
	public static TypeAdapterFactory artifactFactory(ConnectorRegistry connectorRegistry) {
		return new AbstractTypeAdapterFactory(Artifact.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				// A new adapter bound to this Gson and registry is made whenever Gson asks for
				// Artifact or a subtype.
				return new ArtifactTypeAdapter(gson, connectorRegistry);
			}
		};
	}

	/**
	 * Adapters for artifact handles, read back with the handle schema of the connector of their
	 * repository.
	 */
	public static TypeAdapterFactory artifactHandleFactory(ConnectorRegistry connectorRegistry) {
		return new AbstractTypeAdapterFactory(ArtifactHandle.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				// A new adapter bound to this Gson and registry is made whenever Gson asks for
				// ArtifactHandle or a subtype.
				return new ArtifactHandleTypeAdapter(gson, connectorRegistry);
			}
		};
	}

	/**
	 * Adapters for search definitions, written with their search type, schema and values.
	 */
	public static TypeAdapterFactory searchDefinitionFactory() {
		return new AbstractTypeAdapterFactory(SearchDefinition.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				// Needs no registry. GsonBuilderConfigurator does not register it, so a Gson has
				// it only when it is added explicitly.
				return new SearchDefinitionTypeAdapter(gson);
			}
		};
	}
}
