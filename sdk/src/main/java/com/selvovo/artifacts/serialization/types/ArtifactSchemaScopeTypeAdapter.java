package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;

import java.io.IOException;

/**
 * Writes an artifact schema scope as its schema and attributes.
 */
public class ArtifactSchemaScopeTypeAdapter extends AbstractTypeAdapter<ArtifactSchemaScope> {
	private final Gson gson;

	public ArtifactSchemaScopeTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, ArtifactSchemaScope value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// Schema first: the reader creates the scope from it, then resolves attribute identities
		// against it.
		mapWriter.writeSchema(value.getSchema());
		mapWriter.writeAttributes(value);
		writer.endObject();
	}

	@Override
	protected ArtifactSchemaScope readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		// The schema is required and must be the first member.
		ArtifactSchemaScope scope = new ArtifactSchemaScope(mapReader.readSchema());
		mapReader.readAttributes(scope);
		reader.endObject();
		return scope;
	}
}
