package com.selvovo.artifacts.serialization.spi;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.types.SchemaTypeAdapter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads the members of a JSON object by name. The next member name can be peeked without reading
 * its value; a required member must be the next one, an optional one is read only when it is next.
 * The caller reads the beginning and end of the object.
 */
public class JsonMapReader {
	/**
	 * JsonMapWriter writes these same names.
	 */
	static final String SCHEMA = "schema";
	static final String ATTRIBUTES = "attributes";

	private final Gson gson;
	private final JsonReader reader;
	/**
	 * A name already read from the stream whose value is not yet read; null when no name is
	 * pending.
	 */
	@Nullable
	private String nextName;

	private JsonMapReader(Gson gson, JsonReader reader) {
		this.gson = checkNotNull(gson);
		this.reader = checkNotNull(reader);
	}

	public static JsonMapReader create(Gson gson, JsonReader reader) {
		return new JsonMapReader(gson, reader);
	}

	/**
	 * The name of the next member of the object, or null when the object has no further member.
	 */
	@Nullable
	public String peekNextName() throws IOException {
		// A name is read only when none is pending, so repeated peeks return the same name without
		// advancing. At the end of the object nothing is read and null is returned.
		if (nextName == null && reader.peek() == JsonToken.NAME) {
			nextName = reader.nextName();
		}
		return nextName;
	}

	public boolean nextNameIsSchema() throws IOException {
		return SCHEMA.equals(peekNextName());
	}

	public boolean nextNameIsAttributes() throws IOException {
		return ATTRIBUTES.equals(peekNextName());
	}

	public String readString(String name) throws IOException {
		// requireName throws IllegalStateException when another member or the end comes next. A
		// JSON null fails the not-null check with NullPointerException.
		return checkNotNull(readOptionalString(requireName(name)), "Missing value for \"%s\"", name);
	}

	@Nullable
	public String readOptionalString(String name) throws IOException {
		// When the member is not next, nothing is consumed. Otherwise nullValue consumes the name,
		// and also a JSON null.
		if (!nextNameIs(name) || nullValue()) {
			return null;
		}
		return reader.nextString();
	}

	public long readLong(String name) throws IOException {
		requireName(name);
		// A JSON null is not handled here, so nextLong throws on it.
		consumeName();
		return reader.nextLong();
	}

	public boolean readOptionalBoolean(String name, boolean defaultValue) throws IOException {
		// A missing member and a JSON null both give the default.
		if (!nextNameIs(name) || nullValue()) {
			return defaultValue;
		}
		return reader.nextBoolean();
	}

	public <T> T read(String name, Class<T> type) throws IOException {
		// Unlike readOptional, this throws on a missing member and rejects a null value.
		return checkNotNull(readOptional(requireName(name), type), "Missing value for \"%s\"", name);
	}

	@Nullable
	public <T> T readOptional(String name, Class<T> type) throws IOException {
		if (!nextNameIs(name)) {
			return null;
		}
		consumeName();
		// The adapter reads any JSON null itself; adapters built on AbstractTypeAdapter return
		// null for it.
		return gson.getAdapter(type).read(reader);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> readList(String name, Class<? super T> elementType) throws IOException {
		requireName(name);
		// A JSON null becomes an empty list, never null.
		if (nullValue()) {
			return Collections.emptyList();
		}
		TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getAdapter(elementType);
		List<T> values = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()) {
			values.add(adapter.read(reader));
		}
		reader.endArray();
		return Collections.unmodifiableList(values);
	}

	public Schema readSchema() throws IOException {
		return checkNotNull(readOptionalSchema(requireName(SCHEMA)), "Missing value for \"%s\"", SCHEMA);
	}

	@Nullable
	public Schema readOptionalSchema() throws IOException {
		return readOptionalSchema(SCHEMA);
	}

	@Nullable
	private Schema readOptionalSchema(String name) throws IOException {
		if (!nextNameIs(name)) {
			return null;
		}
		consumeName();
		return new SchemaTypeAdapter(gson).read(reader);
	}

	/**
	 * Reads the "attributes" member, when it is next, into the given entity; each attribute is read
	 * with the type of the entity's schema field of the same identity.
	 */
	public void readAttributes(MutableEntity entity) throws IOException {
		// A missing or null attributes member leaves the entity unchanged.
		if (!nextNameIs(ATTRIBUTES) || nullValue()) {
			return;
		}
		// The entity's schema must already be set, since every identity is resolved against it. An
		// unknown identity throws IllegalStateException.
		Schema schema = entity.getSchema();
		reader.beginObject();
		while (reader.hasNext()) {
			String identity = reader.nextName();
			Field<?> field = schema.getFieldByIdentity(identity);
			checkState(field != null, "Unknown field \"%s\" in attributes", identity);
			setAttribute(entity, field, gson.getAdapter(valueType(field)).read(reader));
		}
		reader.endObject();
	}

	@SuppressWarnings("unchecked")
	private static <V> void setAttribute(MutableEntity entity, Field<V> field, @Nullable Object value) {
		// Unchecked cast: the value was read with the adapter for this field's value type.
		entity.setAttribute(field, (V) value);
	}

	/**
	 * The type of the values of the given field: a list of the component type for multi-valued
	 * fields.
	 */
	static TypeToken<?> valueType(Field<?> field) {
		// Multi-valued fields are JSON arrays of the component type. JsonMapWriter uses this same
		// method, which keeps both sides in step.
		if (field.isMultiValue()) {
			return TypeToken.getParameterized(List.class, field.getComponentType());
		}
		return TypeToken.get(field.getType());
	}

	private boolean nextNameIs(String name) throws IOException {
		return name.equals(peekNextName());
	}

	private String requireName(String name) throws IOException {
		String next = peekNextName();
		if (!name.equals(next)) {
			// At the end of the object the message says so instead of showing null.
			throw new IllegalStateException(
					MessageFormat.format("Expected \"{0}\" but found \"{1}\".", name, next == null ? "end of object" : next));
		}
		return name;
	}

	/**
	 * Clears the pending name. The caller must then read the value, or the stream and nextName get
	 * out of step.
	 */
	private void consumeName() {
		nextName = null;
	}

	/**
	 * Consumes the current name and, if the value is a JSON null, the value too.
	 */
	private boolean nullValue() throws IOException {
		// Consumes the name first, so call this only when the named member is next.
		consumeName();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return true;
		}
		return false;
	}
}
