/*
 * Offers the batch-response adapter to Gson only when the requested type is exactly
 * TrelloBatchCardResponseCollection, passing in the asking Gson so nested entries are read with
 * its adapters.
 */
package com.selvovo.connector.trello.rest;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.selvovo.connector.trello.model.TrelloBatchCardResponseCollection;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

class TrelloBatchCardResponseCollectionTypeAdapterFactory implements TypeAdapterFactory {
	@Override
	@Nullable
	public <T> TypeAdapter<T> create(@Nullable Gson gson, @Nullable TypeToken<T> type) {
		if (gson != null && type != null) {
			if (Objects.equals(type.getType(), TrelloBatchCardResponseCollection.class)) {
				return (TypeAdapter<T>) new TrelloBatchCardResponseCollectionTypeAdapter(gson);
			}
		}

		// Null lets Gson try its other factories for every other type, subclasses included,
		// because the match is exact.
		return null;
	}
}
