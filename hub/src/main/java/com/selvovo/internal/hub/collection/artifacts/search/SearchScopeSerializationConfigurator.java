/*
 * Registers with Gson's builder a type adapter factory keyed on SearchScope, so the serialization
 * system can write and read search scopes; each adapter it creates is a SearchScopeTypeAdapter
 * given the Gson instance that requested it.
 */
package com.selvovo.internal.hub.collection.artifacts.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

/**
 * Adds support for SearchScope to the serialization system.
 * 
 * TODO: is this still needed?
 */
@Component
public class SearchScopeSerializationConfigurator implements SerializationConfigurator {

	@Override
	public void configure(final GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(SearchScope.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new SearchScopeTypeAdapter(gson);
			}

		});

	}
}
