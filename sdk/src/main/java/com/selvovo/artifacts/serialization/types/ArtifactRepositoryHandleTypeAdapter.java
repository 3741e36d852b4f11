package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;

import java.io.IOException;

/**
 * Writes a repository handle as its connector kind and id.
 */
public class ArtifactRepositoryHandleTypeAdapter extends AbstractTypeAdapter<ArtifactRepositoryHandle> {
	private static final String CONNECTOR_KIND = "connectorKind";
	private static final String ID = "id";

	private final Gson gson;

	public ArtifactRepositoryHandleTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, ArtifactRepositoryHandle value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// A null kind or id is left out by JsonMapWriter, and reading then fails, because both are
		// required.
		mapWriter.write(CONNECTOR_KIND, value.getConnectorKind());
		mapWriter.write(ID, value.getId());
		writer.endObject();
	}

	@Override
	protected ArtifactRepositoryHandle readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		// The order is fixed: connectorKind must come before id, as it is written above.
		String connectorKind = mapReader.readString(CONNECTOR_KIND);
		String id = mapReader.readString(ID);
		reader.endObject();
		return new ArtifactRepositoryHandle(connectorKind, id);
	}
}
