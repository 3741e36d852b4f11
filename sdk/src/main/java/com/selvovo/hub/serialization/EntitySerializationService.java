package com.selvovo.hub.serialization;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Serializes objects of any type to JSON and back with the hub's full serialization configuration (which starts with
 * the artifacts configuration). The Gson is built on first use.
 */
@Component
public class EntitySerializationService {

	private final SerializationConfigurators serializationConfigurators;
	/**
	 * Memoized, so the configurators run once on first use and every call shares one Gson
	 * instance.
	 */
	private final Supplier<Gson> gson = Suppliers.memoize(this::createGson);

	@Inject
	EntitySerializationService(SerializationConfigurators serializationConfigurators) {
		this.serializationConfigurators = Preconditions.checkNotNull(serializationConfigurators);
	}

	/**
	 * Serializes the object as its runtime type.
	 */
	public String serialize(Object object) {
		// Null is rejected here instead of being written as "null".
		return gson.get().toJson(Preconditions.checkNotNull(object));
	}

	public <T> T deserialize(String serialized, Class<T> type) {
		// Gson returns null for empty input or the JSON literal null; both fail here with a
		// NullPointerException.
		return Preconditions.checkNotNull(gson.get().fromJson(serialized, type), "Cannot deserialize empty input");
	}

	/**
	 * Deserializes to the given, possibly generic, type.
	 */
	public <T> T deserializeWithType(String serialized, Type type) {
		// For generic types, such as the type of a TypeToken, which a Class cannot express.
		T value = gson.get().fromJson(serialized, type);
		return Preconditions.checkNotNull(value, "Cannot deserialize empty input");
	}

	private Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		serializationConfigurators.configure(gsonBuilder);
		return gsonBuilder.create();
	}
}
