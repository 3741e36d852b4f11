package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;

import java.io.IOException;

/**
 * Writes a field template as its identity and label.
 */
public class FieldTemplateTypeAdapter extends AbstractTypeAdapter<FieldTemplate<?>> {
	private static final String IDENTITY = "identity";
	private static final String LABEL = "label";

	private final Gson gson;

	public FieldTemplateTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, FieldTemplate<?> value) throws IOException {
		// Only identity and label are written, so the template read back is built from those two
		// values alone.
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(IDENTITY, value.getIdentity());
		mapWriter.write(LABEL, value.getLabel());
		writer.endObject();
	}

	@Override
	protected FieldTemplate<?> readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		String identity = mapReader.readString(IDENTITY);
		String label = mapReader.readString(LABEL);
		reader.endObject();
		return FieldTemplate.newFieldTemplate(identity, label);
	}
}
