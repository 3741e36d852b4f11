package com.selvovo.hub.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Serializes values declared as the given superclass with the adapter of the given subclass, so that JSON read as
 * the (usually abstract) superclass becomes an instance of the subclass. Only the superclass itself is matched, not
 * its other subtypes.
 */
public class SuperclassToSubclassTypeAdapterFactory implements TypeAdapterFactory {

	private final Class<?> superclass;
	private final Class<?> subclass;

	public <S> SuperclassToSubclassTypeAdapterFactory(Class<S> superclass, Class<? extends S> subclass) {
		this.superclass = Preconditions.checkNotNull(superclass);
		this.subclass = Preconditions.checkNotNull(subclass);
		// Equal classes are rejected, since create would then look up the adapter of the very type
		// being created.
		Preconditions.checkArgument(!superclass.equals(subclass), "Subclass must differ from superclass %s",
				superclass.getName());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		// Exact raw type match only: subtypes are not matched, and type arguments of a generic
		// superclass are dropped.
		if (type.getRawType().equals(superclass)) {
			return (TypeAdapter<T>) gson.getAdapter(subclass);
		}
		// Null tells Gson to try the next factory.
		return null;
	}
}
