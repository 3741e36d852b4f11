/*
 * Converts a KeyValueStore to and from a JSON object with id, name, type, schema and attributes
 * members. Writing first encrypts the store through an EntityEncryptor and then emits the fields.
 * Reading accepts the members in any order, except that attributes must come after schema, then
 * builds the store and decrypts it. The encryptor is rebuilt on every call from the provider's
 * current encryptor.
 */
package com.selvovo.internal.hub.scripting.keyvaluestore;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreBuilder;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;
import com.selvovo.hub.security.EntityEncryptor;
import com.selvovo.hub.security.StringEncryptorProvider;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads and writes {@link KeyValueStore} instances and their attributes using a backing schema.
 */
public class KeyValueStoreTypeAdapter extends AbstractTypeAdapter<KeyValueStore> {
	/**
	 * These are the member names for the plain fields; the schema and attributes members are
	 * written and recognised by JsonMapWriter and JsonMapReader.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String TYPE = "type";

	private final Gson gson;
	private final StringEncryptorProvider encryptorProvider;

	KeyValueStoreTypeAdapter(Gson gson, StringEncryptorProvider encryptorProvider) {
		this.gson = gson;
		this.encryptorProvider = encryptorProvider;
	}

	@Override
	protected void writeValue(JsonWriter writer, KeyValueStore value) throws IOException {
		// Every field written below comes from the encrypted result, not from value.
		KeyValueStore target = createEntityEncryptor().encrypt(value);
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(ID, target.getId());
		mapWriter.write(NAME, target.getName());
		// The type is written by its enum name, which readValue turns back into a constant with
		// KeyValueStoreType.valueOf.
		mapWriter.write(TYPE, target.getType().name());
		mapWriter.writeSchema(target.getSchema());
		// Attributes are written after the schema, the order readValue needs to read them back.
		mapWriter.writeAttributes(target);
		writer.endObject();
	}

	@Override
	protected KeyValueStore readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		String id = null;
		String name = null;
		String type = null;
		Schema schema = null;
		KeyValueStoreBuilder builder = null;
		// Each branch consumes the member it matches and an unknown name throws, so the loop ends
		// when no member names remain.
		while (mapReader.peekNextName() != null) {
			String nextName = mapReader.peekNextName();
			if (ID.equals(nextName)) {
				id = mapReader.readString(ID);
			} else if (NAME.equals(nextName)) {
				name = mapReader.readString(NAME);
			} else if (TYPE.equals(nextName)) {
				// Read with readOptional, so the value may be null, and null falls back to PLAIN
				// after the loop.
				type = mapReader.readOptional(TYPE, String.class);
			} else if (mapReader.nextNameIsSchema()) {
				schema = mapReader.readSchema();
				// The builder exists only once the schema is known. A repeated schema member
				// replaces the builder and drops any attributes already read into the old one.
				builder = KeyValueStore.builder(checkNotNull(schema));
			} else if (mapReader.nextNameIsAttributes()) {
				// Attributes that appear before the schema fail here with IllegalStateException.
				checkState(builder != null, "\"attributes\" can only be read after the \"schema\" is read.");
				mapReader.readAttributes(builder);
			} else {
				// For example, a member named foo throws with the message Unexpected name "foo".
				throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", nextName));
			}
		}
		// An unrecognised type name makes valueOf throw IllegalArgumentException.
		KeyValueStoreType keyValueStoreType = type != null ? KeyValueStoreType.valueOf(type) : KeyValueStoreType.PLAIN;
		// Validation runs before the checkNotNull calls, so the error names every missing field at
		// once rather than only the first.
		validateRequiredFields(id, name, schema);
		// The builder is non-null here because schema passed validation, and every branch that
		// sets schema also creates the builder.
		checkNotNull(builder).id(checkNotNull(id));
		builder.name(checkNotNull(name));
		builder.type(keyValueStoreType);
		reader.endObject();
		// Decryption is applied to the fully built store, the reverse of the encryption in
		// writeValue.
		return createEntityEncryptor().decrypt(builder.create());
	}

	/**
	 * Collects one message per missing field; with id and schema missing, the text is Missing
	 * required field "id". Missing required field "schema". including a trailing space.
	 */
	private void validateRequiredFields(@Nullable String id, @Nullable String name, @Nullable Schema schema) {
		String missingFieldExceptionMessage = "";
		if (id == null) {
			missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", ID);
		}
		if (name == null) {
			missingFieldExceptionMessage += MessageFormat.format("Missing required field \"{0}\". ", NAME);
		}
		if (schema == null) {
			missingFieldExceptionMessage += "Missing required field \"schema\". ";
		}
		if (!missingFieldExceptionMessage.isEmpty()) {
			throw new IllegalStateException(missingFieldExceptionMessage);
		}
	}

	/**
	 * Gets the encryptor from the provider on each call. The anonymous subclass tells
	 * EntityEncryptor how to copy a store into a builder and how to build a store from that
	 * builder.
	 */
	private EntityEncryptor<KeyValueStore, KeyValueStoreBuilder> createEntityEncryptor() {
		return new EntityEncryptor<KeyValueStore, KeyValueStoreBuilder>(encryptorProvider.getEncryptor()) {

			@Override
			protected KeyValueStore create(KeyValueStoreBuilder builder) {
				return builder.create();
			}

			@Override
			protected KeyValueStoreBuilder copy(KeyValueStore store) {
				return store.copy();
			}
		};
	}

}
