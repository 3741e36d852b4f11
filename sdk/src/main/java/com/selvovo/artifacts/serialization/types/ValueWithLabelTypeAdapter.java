package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;

import java.io.IOException;
import java.util.Map;

/**
 * Writes a value with label as its id, label, properties and the identities of its tags. Tags
 * other than the standard option tags are not read back.
 */
public class ValueWithLabelTypeAdapter extends AbstractTypeAdapter<ValueWithLabel> {
	private static final String ID = "id";
	private static final String LABEL = "label";
	private static final String PROPERTIES = "properties";
	private static final String TAGS = "tags";

	private final Gson gson;

	public ValueWithLabelTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, ValueWithLabel value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(ID, value.getId());
		mapWriter.write(LABEL, value.getLabel());
		// Properties and tags are left out when empty, which is why readValue reads both as
		// optional.
		if (!value.getProperties().isEmpty()) {
			JsonObject properties = new JsonObject();
			// Each map entry becomes a JSON member. readValue reads every value back with
			// getAsString.
			value.getProperties().forEach(properties::addProperty);
			mapWriter.write(PROPERTIES, JsonElement.class, properties);
		}
		if (!value.getTags().isEmpty()) {
			JsonArray tags = new JsonArray();
			for (StandardOptionTag tag : value.getTags()) {
				// Only the identity of each tag is written, not the tag object.
				tags.add(tag.getIdentity());
			}
			mapWriter.write(TAGS, JsonElement.class, tags);
		}
		writer.endObject();
	}

	@Override
	protected ValueWithLabel readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		ValueWithLabelBuilder builder = ValueWithLabel.builder().id(mapReader.readString(ID))
				.label(mapReader.readString(LABEL));
		JsonElement properties = mapReader.readOptional(PROPERTIES, JsonElement.class);
		if (properties != null) {
			for (Map.Entry<String, JsonElement> property : properties.getAsJsonObject().entrySet()) {
				builder.property(property.getKey(), property.getValue().getAsString());
			}
		}
		JsonElement tags = mapReader.readOptional(TAGS, JsonElement.class);
		if (tags != null) {
			// Each identity is matched against the StandardOptionTags constants. An identity that
			// matches none is dropped without error.
			for (JsonElement tag : tags.getAsJsonArray()) {
				for (StandardOptionTags standardTag : StandardOptionTags.values()) {
					if (standardTag.getIdentity().equals(tag.getAsString())) {
						builder.tag(standardTag);
					}
				}
			}
		}
		reader.endObject();
		return builder.create();
	}
}
