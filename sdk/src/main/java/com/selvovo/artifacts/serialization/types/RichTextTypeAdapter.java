package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;

import java.io.IOException;

/**
 * Writes rich text as its content and media type.
 */
public class RichTextTypeAdapter extends AbstractTypeAdapter<RichText> {
	private static final String CONTENT = "content";
	private static final String MEDIA_TYPE = "mediaType";

	private final Gson gson;

	public RichTextTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, RichText value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(CONTENT, value.getContent());
		// The media type travels as its string form and is rebuilt with MediaType.parse, so
		// toString must produce something parse accepts.
		mapWriter.write(MEDIA_TYPE, value.getMediaType().toString());
		writer.endObject();
	}

	@Override
	protected RichText readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		String content = mapReader.readString(CONTENT);
		MediaType mediaType = MediaType.parse(mapReader.readString(MEDIA_TYPE));
		reader.endObject();
		return RichText.create(content, mediaType);
	}
}
