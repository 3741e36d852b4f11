package com.selvovo.artifacts.serialization.types;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;

import java.io.IOException;

/**
 * Writes an artifact as its repository handle, schema and attributes. The artifact is read back
 * with the handle schema of the connector of its repository, which is looked up in the registry.
 */
public class ArtifactTypeAdapter extends AbstractTypeAdapter<Artifact> {
	private static final String REPOSITORY = "repository";

	private final Gson gson;
	private final ConnectorRegistry connectorRegistry;

	/**
	 * Both arguments are required; a null fails at construction with a NullPointerException.
	 */
	public ArtifactTypeAdapter(Gson gson, ConnectorRegistry connectorRegistry) {
		this.gson = checkNotNull(gson);
		this.connectorRegistry = checkNotNull(connectorRegistry);
	}

	@Override
	protected void writeValue(JsonWriter writer, Artifact artifact) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// Written in the order readValue reads them: repository handle, schema, attributes.
		mapWriter.write(REPOSITORY, ArtifactRepositoryHandle.class, artifact.getRepositoryHandle());
		mapWriter.writeSchema(artifact.getSchema());
		mapWriter.writeAttributes(artifact);
		writer.endObject();
	}

	@Override
	protected Artifact readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		// The handle is read before anything else because its connector kind selects the handle
		// schema that the working copy is built with.
		ArtifactRepositoryHandle repositoryHandle = mapReader.read(REPOSITORY, ArtifactRepositoryHandle.class);
		Schema handleSchema = connectorRegistry.getConnector(repositoryHandle.getConnectorKind())
				.getArtifactHandleSchema();
		ArtifactWorkingCopy workingCopy = new ArtifactWorkingCopy(mapReader.readSchema(), handleSchema, repositoryHandle);
		// Attributes fill the working copy, which becomes an artifact only after the whole object
		// has been consumed.
		mapReader.readAttributes(workingCopy);
		reader.endObject();
		return workingCopy.toArtifact();
	}
}
