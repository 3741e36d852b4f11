package com.selvovo.artifacts.serialization.spi;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.types.SchemaTypeAdapter;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Writes the members of a JSON object by name, in the form read by {@link JsonMapReader}. Members
 * with a null value are left out. The caller writes the beginning and end of the object.
 */
public class JsonMapWriter {
	private final Gson gson;
	private final JsonWriter writer;

	private JsonMapWriter(Gson gson, JsonWriter writer) {
		this.gson = checkNotNull(gson);
		this.writer = checkNotNull(writer);
	}

	public static JsonMapWriter create(Gson gson, JsonWriter writer) {
		return new JsonMapWriter(gson, writer);
	}

	/**
	 * Members appear in call order. Write them in the order the reader asks for them, since a
	 * required member must come next.
	 */
	public void write(String name, @Nullable String value) throws IOException {
		if (value != null) {
			writer.name(name).value(value);
		}
	}

	/**
	 * Always written, false included; the reader's default applies only when the member is
	 * missing.
	 */
	public void write(String name, boolean value) throws IOException {
		writer.name(name).value(value);
	}

	public void write(String name, @Nullable Number value) throws IOException {
		if (value != null) {
			writer.name(name).value(value);
		}
	}

	public <T> void write(String name, Class<T> type, @Nullable T value) throws IOException {
		if (value != null) {
			writer.name(name);
			// The declared type picks the adapter, not the value's class.
			gson.getAdapter(type).write(writer, value);
		}
	}

	/**
	 * Writes the values as an array, each with the adapter for its own class.
	 */
	@SuppressWarnings("unchecked")
	public void writeList(String name, Collection<?> values) throws IOException {
		// Written even for an empty collection, so readList, which requires the member, finds it.
		// Each element uses the adapter of its own runtime class.
		writer.name(name);
		writer.beginArray();
		for (Object value : values) {
			// Null elements become JSON nulls.
			if (value == null) {
				writer.nullValue();
			} else {
				((TypeAdapter<Object>) gson.getAdapter(value.getClass())).write(writer, value);
			}
		}
		writer.endArray();
	}

	public void writeSchema(Schema schema) throws IOException {
		writer.name(JsonMapReader.SCHEMA);
		new SchemaTypeAdapter(gson).write(writer, schema);
	}

	/**
	 * Writes the non-empty attributes of the entity as the "attributes" object, keyed by field
	 * identity.
	 */
	@SuppressWarnings("unchecked")
	public void writeAttributes(Entity entity) throws IOException {
		// Always written, as an empty object when no attribute is set.
		writer.name(JsonMapReader.ATTRIBUTES);
		writer.beginObject();
		for (Field<?> field : entity.getSchema().getFields()) {
			Object value = entity.getAttribute(field);
			if (value != null) {
				// Same value type as JsonMapReader.readAttributes, so multi-valued fields become
				// arrays.
				writer.name(field.getIdentity());
				((TypeAdapter<Object>) gson.getAdapter(JsonMapReader.valueType(field))).write(writer, value);
			}
		}
		writer.endObject();
	}
}
