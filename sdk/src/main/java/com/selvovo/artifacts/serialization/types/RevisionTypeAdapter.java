package com.selvovo.artifacts.serialization.types;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Writes a revision as an object with its kind ("number", "time" or "composite") and its value: a
 * number, the time in milliseconds, or the composite value.
 */
public class RevisionTypeAdapter extends AbstractTypeAdapter<Revision> {
	private static final String KIND = "kind";
	private static final String VALUE = "value";
	private static final String NUMBER = "number";
	private static final String TIME = "time";
	private static final String COMPOSITE = "composite";

	@Override
	protected void writeValue(JsonWriter writer, Revision revision) throws IOException {
		Object value = revision.getValue();
		writer.beginObject();
		// Any Number is written through longValue, so it reads back as a number-based revision
		// holding a long.
		if (value instanceof Number) {
			writer.name(KIND).value(NUMBER);
			writer.name(VALUE).value(((Number) value).longValue());
		} else if (value instanceof Date) {
			writer.name(KIND).value(TIME);
			// Times are stored as epoch milliseconds.
			writer.name(VALUE).value(((Date) value).getTime());
		} else if (value instanceof String) {
			writer.name(KIND).value(COMPOSITE);
			writer.name(VALUE).value((String) value);
		} else {
			throw new IllegalArgumentException(MessageFormat.format("Unsupported revision {0}", revision));
		}
		writer.endObject();
	}

	@Override
	protected Revision readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		// The keys must come exactly as written, kind then value; another order or an extra key
		// fails with IllegalStateException.
		expectName(reader, KIND);
		String kind = reader.nextString();
		expectName(reader, VALUE);
		Revision revision;
		if (NUMBER.equals(kind)) {
			revision = Revision.numberBased(reader.nextLong());
		} else if (TIME.equals(kind)) {
			revision = Revision.timeBased(new Date(reader.nextLong()));
		} else if (COMPOSITE.equals(kind)) {
			revision = compositeRevision(reader.nextString());
		} else {
			throw new IllegalStateException(MessageFormat.format("Unknown revision kind \"{0}\"", kind));
		}
		reader.endObject();
		return revision;
	}

	/**
	 * Splits the value of a composite revision into its parts, which are separated by ';' and have
	 * ';' and backslashes escaped with a backslash, and builds the revision from them.
	 */
	private static Revision compositeRevision(String value) {
		CompositeRevisionBuilder builder = Revision.composite();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A backslash takes the next character literally; a backslash at the very end is kept
			// as is. For a\;b;c the parts are a;b and c.
			if (c == '\\' && i + 1 < value.length()) {
				part.append(value.charAt(++i));
			} else if (c == ';') {
				builder.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		// An empty value gives no parts at all; a value ending in ';', such as a;, gives a and an
		// empty last part.
		if (!value.isEmpty()) {
			builder.add(part.toString());
		}
		return builder.create();
	}

	private static void expectName(JsonReader reader, String name) throws IOException {
		String next = reader.nextName();
		if (!name.equals(next)) {
			throw new IllegalStateException(MessageFormat.format("Expected \"{0}\" but found \"{1}\"", name, next));
		}
	}
}
