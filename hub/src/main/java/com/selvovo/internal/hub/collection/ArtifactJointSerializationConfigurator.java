/*
 * Spring component that, given the shared GsonBuilder, registers the field descriptor type adapter
 * factory from MappingTypeAdapterFactories so Gson can read and write those descriptors.
 */
package com.selvovo.internal.hub.collection;

import com.google.gson.GsonBuilder;
import com.selvovo.hub.mapping.serialization.MappingTypeAdapterFactories;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

@Component
public class ArtifactJointSerializationConfigurator implements SerializationConfigurator {

    @Override
    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(MappingTypeAdapterFactories.fieldDescriptorTypeAdapterFactory());
    }
}
