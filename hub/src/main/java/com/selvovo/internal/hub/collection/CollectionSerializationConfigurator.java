/*
 * Registers Gson type adapter factories for repository collections, collection partitions and
 * search definitions on the shared GsonBuilder. The two anonymous AbstractTypeAdapterFactory
 * subclasses bind each model class to its adapter. Each adapter receives the Gson instance when it
 * is created.
 */
package com.selvovo.internal.hub.collection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

@Component
public class CollectionSerializationConfigurator implements SerializationConfigurator {

    @Override
    public void configure(GsonBuilder gsonBuilder) {
        // The factory is keyed by RepositoryCollection.class and builds a new
        // RepositoryCollectionTypeAdapter from the Gson instance it is given.
        gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(RepositoryCollection.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                return new RepositoryCollectionTypeAdapter(gson);
            }
        });

        gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(CollectionPartition.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                return new CollectionPartitionTypeAdapter(gson);
            }
        });

        gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.searchDefinitionFactory());

    }

}
