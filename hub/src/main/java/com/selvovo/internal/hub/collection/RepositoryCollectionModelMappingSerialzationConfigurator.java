/*
 * Registers a factory on the shared GsonBuilder that hands RepositoryCollectionModelMapping values
 * to RepositoryCollectionModelMappingTypeAdapter.
 */
package com.selvovo.internal.hub.collection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionModelMappingSerialzationConfigurator implements SerializationConfigurator {

	@Override
	public void configure(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(RepositoryCollectionModelMapping.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				// The adapter gets the Gson the factory supplies and uses it for nested values
				// through the map reader and writer.
				return new RepositoryCollectionModelMappingTypeAdapter(gson);
			}
		});
	}
}
