/*
 * Converts hub settings to and from one JSON object whose members are the entity's attributes.
 * Reading starts from an empty DefaultHubSettingsBuilder, not from the values of createDefault.
 * The object brackets are handled here, and the members are handled by the shared map reader and
 * writer.
 */
package com.selvovo.internal.hub.settings;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsBuilder;

import java.io.IOException;

class HubSettingsTypeAdapter extends AbstractTypeAdapter<HubSettings> {
	/**
	 * Passed to the map reader and writer, which use it for the attribute values.
	 */
	private final Gson gson;

	public HubSettingsTypeAdapter(Gson gson) {
		this.gson = Preconditions.checkNotNull(gson);
	}

	@Override
	protected HubSettings readValue(JsonReader reader) throws IOException {
		HubSettingsBuilder builder = new DefaultHubSettingsBuilder();

		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);

		mapReader.readAttributes(builder);

		reader.endObject();
		// The built settings are not run through the service's validation here; that happens only
		// on updateSettings.
		return builder.create();
	}

	@Override
	protected void writeValue(JsonWriter writer, HubSettings value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.writeAttributes(value);
		writer.endObject();
	}
}
