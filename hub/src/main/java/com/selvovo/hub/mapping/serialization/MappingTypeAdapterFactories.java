/*
 * Supplies a Gson type adapter factory for FieldDescriptor values that hands each Gson instance it
 * is given to a new FieldDescriptorTypeAdapter; the class holds only static factory methods and
 * can't be instantiated.
 */
package com.selvovo.hub.mapping.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.internal.hub.mapping.serialization.FieldDescriptorTypeAdapter;

public class MappingTypeAdapterFactories {

    public static TypeAdapterFactory fieldDescriptorTypeAdapterFactory() {
        // Each call returns a new factory bound to FieldDescriptor.class, so serialization of that
        // type is routed to the adapter built below.
        return new AbstractTypeAdapterFactory(FieldDescriptor.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(final Gson gson) {
                return new FieldDescriptorTypeAdapter(gson);
            }
        };
    }

    private MappingTypeAdapterFactories() {
    }
}
