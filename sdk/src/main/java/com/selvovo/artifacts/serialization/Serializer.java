package com.selvovo.artifacts.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.selvovo.artifacts.serialization.spi.GsonBuilderConfigurator;

import java.text.MessageFormat;

/**
 * Serializes values of one type to JSON and back. The Gson instance is built on first use from the
 * shared configuration of {@link GsonBuilderConfigurator} followed by {@link #configure(GsonBuilder)},
 * so subclasses may configure it from their own fields.
 */
public abstract class Serializer<T> {
	private final Class<T> type;
	/**
	 * Memoized so createGson runs once, on first use, after the subclass constructor has set the
	 * fields configure() may read.
	 */
	private final Supplier<Gson> gson = Suppliers.memoize(this::createGson);

	protected Serializer(Class<T> type) {
		this.type = checkNotNull(type);
	}

	/**
	 * Adds the type adapters needed for the serialized type; adapters registered here take
	 * precedence over the shared ones.
	 */
	protected void configure(GsonBuilder gsonBuilder) {
		// nothing to add by default
	}

	public String serialize(T value) {
		checkNotNull(value);
		try {
			// Written with the declared type rather than the value's class, so adapters registered
			// for that type apply.
			return gson.get().toJson(value, type);
		} catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
			throw new SerializationException(
					MessageFormat.format("Cannot serialize {0}: {1}", type.getSimpleName(), e.getMessage()), e);
		}
	}

	public T deserialize(String serializedForm) {
		T value;
		try {
			value = gson.get().fromJson(serializedForm, type);
		} catch (JsonParseException | IllegalStateException | IllegalArgumentException | NullPointerException e) {
			throw new SerializationException(
					MessageFormat.format("Cannot deserialize {0}: {1}", type.getSimpleName(), e.getMessage()), e);
		}
		// Gson yields null for null, empty or blank input and for a JSON null; all of these are
		// rejected.
		if (value == null) {
			throw new SerializationException(
					MessageFormat.format("Cannot deserialize {0} from empty input", type.getSimpleName()), null);
		}
		return value;
	}

	private Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Shared adapters first, then the subclass's, so the subclass's win where both match.
		GsonBuilderConfigurator.create().configure(gsonBuilder);
		configure(gsonBuilder);
		return gsonBuilder.create();
	}
}
