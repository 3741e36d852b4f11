/*
 * Reads and writes AuthenticationSettings as a JSON object holding its schema followed by its
 * attributes, encrypting secret values on write and decrypting them after read. Both directions
 * use a new EntityEncryptor built from the provider's current encryptor. Unlike the repository
 * adapter, the schema always comes from the JSON itself, with no connector lookup and no schema
 * upgrade.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.security.EntityEncryptor;
import com.selvovo.hub.security.StringEncryptorProvider;

import java.io.IOException;

/**
 * A type adapter for persisting {@link AuthenticationSettings} with secret values encrypted.
 */
class AuthenticationSettingsTypeAdapter extends AbstractTypeAdapter<AuthenticationSettings> {

	private final StringEncryptorProvider encryptorProvider;
	private final Gson gson;

	public AuthenticationSettingsTypeAdapter(Gson gson, StringEncryptorProvider encryptorProvider) {
		this.gson = checkNotNull(gson);
		this.encryptorProvider = checkNotNull(encryptorProvider);
	}

	@Override
	protected AuthenticationSettings readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		// Created after beginObject, so the map reader consumes the schema and attribute entries
		// inside the open object.
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		Schema schema = mapReader.readSchema();
		// The empty braces make an anonymous subclass, which is how a builder is made here from a
		// schema read from JSON.
		AuthenticationSettingsBuilder settingsBuilder = new AuthenticationSettingsBuilder(schema) {
		};
		// Attributes go into a builder of the stored schema, so they are matched against the
		// schema read just above.
		mapReader.readAttributes(settingsBuilder);
		reader.endObject();
		// Secret values stay encrypted until decrypt runs on the built settings.
		return createEntityEncryptor().decrypt(settingsBuilder.create());
	}

	@Override
	protected void writeValue(JsonWriter writer, AuthenticationSettings value) throws IOException {
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		// The schema is written from the plaintext value; the encrypted result supplies only the
		// attributes.
		mapWriter.writeSchema(value.getSchema());
		mapWriter.writeAttributes(createEntityEncryptor().encrypt(value));
		writer.endObject();
	}

	private EntityEncryptor<AuthenticationSettings, AuthenticationSettingsBuilder> createEntityEncryptor() {
		// The copy and create overrides let the generic encryptor turn settings into a builder and
		// back.
		return new EntityEncryptor<AuthenticationSettings, AuthenticationSettingsBuilder>(
				encryptorProvider.getEncryptor()) {

			@Override
			protected AuthenticationSettings create(AuthenticationSettingsBuilder builder) {
				return builder.create();
			}

			@Override
			protected AuthenticationSettingsBuilder copy(AuthenticationSettings settings) {
				return settings.copy();
			}

		};
	}
}
