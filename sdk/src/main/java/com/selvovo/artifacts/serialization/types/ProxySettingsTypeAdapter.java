package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.artifacts.types.ProxySettings;

import java.io.IOException;
import java.net.URI;

/**
 * Writes proxy settings as their location and, when present, user name and password.
 */
public class ProxySettingsTypeAdapter extends AbstractTypeAdapter<ProxySettings> {
	private static final String LOCATION = "location";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";

	private final Gson gson;

	public ProxySettingsTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	protected void writeValue(JsonWriter writer, ProxySettings value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// The location is read back with URI.create, which throws IllegalArgumentException for a
		// string that is not a valid URI.
		mapWriter.write(LOCATION, value.getLocation().toString());
		mapWriter.write(USERNAME, value.getUsername());
		mapWriter.write(PASSWORD, value.getPassword());
		writer.endObject();
	}

	@Override
	protected ProxySettings readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		URI location = URI.create(mapReader.readString(LOCATION));
		// User name and password are optional on read and come back as null when their keys are
		// absent.
		String username = mapReader.readOptionalString(USERNAME);
		String password = mapReader.readOptionalString(PASSWORD);
		reader.endObject();
		return ProxySettings.create(location, username, password);
	}
}
