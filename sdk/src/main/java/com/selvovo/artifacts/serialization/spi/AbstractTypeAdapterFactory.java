package com.selvovo.artifacts.serialization.spi;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Hands out the adapter of {@link #createTypeAdapter(Gson)} for the given type and all of its
 * subtypes, and nothing for other types.
 */
public abstract class AbstractTypeAdapterFactory implements TypeAdapterFactory {
	private final Class<?> type;

	protected AbstractTypeAdapterFactory(Class<?> type) {
		this.type = checkNotNull(type);
	}

	@Override
	@Nullable
	@SuppressWarnings("unchecked")
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
		// Subtypes match too, so one adapter serves every implementation of the type. Returning
		// null lets Gson ask the next factory.
		if (type.isAssignableFrom(typeToken.getRawType())) {
			return (TypeAdapter<T>) createTypeAdapter(gson);
		}
		return null;
	}

	protected abstract TypeAdapter<?> createTypeAdapter(Gson gson);
}
