package com.selvovo.artifacts.serialization.types;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;

import java.io.IOException;

/**
 * Writes an artifact handle as its repository handle and its attributes. The handle is read back
 * with the schema of the connector of its repository, which is looked up in the registry.
 */
@SuppressWarnings("rawtypes")
public class ArtifactHandleTypeAdapter extends AbstractTypeAdapter<ArtifactHandle> {
	static final String REPOSITORY = "repository";

	private final Gson gson;
	private final ConnectorRegistry connectorRegistry;

	public ArtifactHandleTypeAdapter(Gson gson, ConnectorRegistry connectorRegistry) {
		this.gson = checkNotNull(gson);
		this.connectorRegistry = checkNotNull(connectorRegistry);
	}

	@Override
	protected void writeValue(JsonWriter writer, ArtifactHandle handle) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// The repository must come before the attributes: the reader needs it to find the
		// connector, and with it the schema, before it can read them.
		mapWriter.write(REPOSITORY, ArtifactRepositoryHandle.class, handle.getRepositoryHandle());
		mapWriter.writeAttributes(handle);
		writer.endObject();
	}

	@Override
	protected ArtifactHandle readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		// Required and read first; a missing or null repository throws.
		ArtifactRepositoryHandle repositoryHandle = mapReader.read(REPOSITORY, ArtifactRepositoryHandle.class);
		// The builder made from this connector and repository supplies the schema that attribute
		// identities are looked up in.
		ArtifactConnector connector = connectorRegistry.getConnector(repositoryHandle.getConnectorKind());
		ArtifactHandleBuilder builder = ArtifactHandle.builder(connector, repositoryHandle);
		mapReader.readAttributes(builder);
		// Any member left after the attributes makes endObject throw, so no handle is created.
		reader.endObject();
		return builder.create();
	}
}
